package com.allalin.singleissuelibrary;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.allalin.singleissuelibrary.UIBase.CloseableUIView;
import com.allalin.singleissuelibrary.UIBase.UIBackgroundMusic;
import com.allalin.singleissuelibrary.UIBase.UISound;
import com.allalin.singleissuelibrary.core.ArticleFragment;
import com.allalin.singleissuelibrary.extra.TMLog;
import com.allalin.singleissuelibrary.model.Article;
import com.allalin.singleissuelibrary.model.Popup;
import com.allalin.singleissuelibrary.model.Publication;
import com.allalin.singleissuelibrary.model.PublicationSettings;

import java.util.ArrayList;

/**
 * The launcher: the articles side by side in a ViewPager, each an ArticleFragment.
 */
public class TwixlReaderAndroidActivity extends FragmentActivity implements View.OnClickListener {

    public static ArrayList<Article> articles;
    public static PublicationSettings publicationsettings;

    /**
     * The movie that was last started, paused when a sound starts.
     */
    public VideoView playingMovie;

    private int currentArticle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReaderApplication.readeractivity = this;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ReaderApplication.width = metrics.widthPixels;
        ReaderApplication.height = metrics.heightPixels;

        try {
            Publication publication = Publication.load(this);
            articles = publication.getArticles();
            publicationsettings = publication.getSettings();
        } catch (Exception e) {
            TMLog.e(TwixlReaderAndroidActivity.class, "Could not load the publication", e);
            finish();
            return;
        }

        // The page is fitted into the screen and centred.
        ReaderApplication.scale = Math.min(ReaderApplication.width / publicationsettings.getWidth(), ReaderApplication.height / publicationsettings.getHeight());
        ReaderApplication.offsetX = (ReaderApplication.width - publicationsettings.getWidth() * ReaderApplication.scale) / 2;
        ReaderApplication.offsetY = (ReaderApplication.height - publicationsettings.getHeight() * ReaderApplication.scale) / 2;

        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(R.id.pager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return ArticleFragment.newInstance(i, i == 0, 0);
            }

            @Override
            public int getCount() {
                return articles.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ArticleFragment old = getArticleFragment(currentArticle);
                if (old != null) {
                    old.articleScrollview.runAutoPlay(true);
                }
                currentArticle = position;
                ArticleFragment selected = getArticleFragment(position);
                if (selected != null) {
                    selected.processOnStart(0);
                }
            }
        });
        setContentView(viewPager);
    }

    /**
     * The fragment of the article whose view the pager holds, or null.
     */
    private ArticleFragment getArticleFragment(int articleId) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticleFragment && f.getArguments().getInt("articleId") == articleId
                    && ((ArticleFragment) f).articleScrollview != null) {
                return (ArticleFragment) f;
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIBackgroundMusic.start(publicationsettings.getBackgroundMusic());
    }

    @Override
    protected void onPause() {
        UISound.stopSound();
        UIBackgroundMusic.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        UIBackgroundMusic.release();
        super.onDestroy();
    }

    public void stopMovieBecauseSoundStarted(int soundId) {
        if (playingMovie != null && playingMovie.isPlaying()) {
            playingMovie.pause();
        }
    }

    /**
     * A layer over the content: the popup's web page at its frame and its close view.
     */
    public void openPopup(Popup popup) {
        int x = popup.getScaledX();
        int y = popup.getScaledY();
        int w = popup.getScaledW();
        int h = popup.getScaledH();

        RelativeLayout layer = new RelativeLayout(this);
        WebView webView = new WebView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.setMargins(x, y, 0, 0);
        layer.addView(webView, lp);
        webView.loadUrl(Uri.fromFile(FileLocator.getPathForUrl(popup.getUrl(), this, 0, w, h, false)).toString());
        layer.addView(new CloseableUIView(this, x + w, y + h, w, h, y));
        addContentView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A tap on a popup's close view removes its popup layer.
     */
    @Override
    public void onClick(View v) {
        if ("closeview".equals(v.getTag())) {
            View layer = (View) v.getParent();
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
    }
}
