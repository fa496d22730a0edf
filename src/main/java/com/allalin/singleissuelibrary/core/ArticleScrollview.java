/*
 * Shows an article's pages one below another. Each page is a screen-wide RelativeLayout of fixed
 * height, made up front but filled lazily. renderPage fills a page once with its PDF page, loaded
 * through Picasso, and with views for its buttons, image sequences, multistates and movies.
 * Scrolling renders pages as they come into view and moves the image sequence autoplay to the
 * current page. Touch is handled only when scrolling is enabled.
 */
package com.allalin.singleissuelibrary.core;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.VideoView;

import com.allalin.singleissuelibrary.FileLocator;
import com.allalin.singleissuelibrary.ReaderApplication;
import com.allalin.singleissuelibrary.TwixlReaderAndroidActivity;
import com.allalin.singleissuelibrary.UIBase.UIButton;
import com.allalin.singleissuelibrary.UIBase.UISound;
import com.allalin.singleissuelibrary.UIBase.imagesequence.ImageSequenceView;
import com.allalin.singleissuelibrary.UIBase.multistate.MultistateViewFlipper;
import com.allalin.singleissuelibrary.model.Element;
import com.allalin.singleissuelibrary.model.ImageSequence;
import com.allalin.singleissuelibrary.model.Movie;
import com.allalin.singleissuelibrary.model.Multistate;
import com.allalin.singleissuelibrary.model.Page;
import com.allalin.singleissuelibrary.model.TMButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Scrolls down through an article's pages: a vertical LinearLayout with one RelativeLayout per
 * page, each filled with its PDF page and its elements the first time it is rendered.
 */
public class ArticleScrollview extends ScrollView {

    private TwixlReaderAndroidActivity activity;
    private ArrayList<Page> pages;
    private int pageHeight;
    private boolean scrollEnabled;
    private LinearLayout pageLayouts;
    /**
     * Holds one flag per page, set when renderPage fills it, so no page gets its views twice.
     */
    private boolean[] rendered;
    /**
     * The page whose image sequences hold the autoplay; it is set by movetoPage and by scrolling.
     */
    private int currentPage = 0;

    public ArticleScrollview(TwixlReaderAndroidActivity activity, int articleId, ArrayList<Page> pages, double pageHeight, boolean scrollEnabled) {
        super(activity);
        this.activity = activity;
        this.pages = pages;
        this.pageHeight = (int) pageHeight;
        this.scrollEnabled = scrollEnabled;
        rendered = new boolean[pages.size()];

        pageLayouts = new LinearLayout(activity);
        pageLayouts.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < pages.size(); i++) {
            // These full-size empty placeholders give the scroll view its whole height before any
            // page is rendered, so scroll offsets map to page indexes.
            pageLayouts.addView(new RelativeLayout(activity), new LinearLayout.LayoutParams((int) ReaderApplication.width, this.pageHeight));
        }
        addView(pageLayouts);
    }

    /**
     * Fills the page once: its PDF page through Picasso (callback may be null), then a view for
     * each element at its scaled frame.
     */
    public void renderPage(int index, Callback callback) {
        // Out-of-range indexes are ignored, which covers onScrollChanged asking for the page past
        // the last one. The flag is set first, so a second call returns at once.
        if (index < 0 || index >= pages.size() || rendered[index]) return;
        rendered[index] = true;

        Page page = pages.get(index);
        RelativeLayout pageLayout = (RelativeLayout) pageLayouts.getChildAt(index);

        ImageView pdfView = new ImageView(activity);
        pageLayout.addView(pdfView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        File file = FileLocator.getPathForUrl(page.getFile(), activity, page.getPdfPage(), (int) ReaderApplication.width, pageHeight, false);
        // The PDF page number rides in the query of the load path. centerInside fits the rendered
        // page inside the width-by-pageHeight slot without cropping.
        Picasso.get().load(file.getPath() + "?page=" + page.getPdfPage()).resize((int) ReaderApplication.width, pageHeight).centerInside().into(pdfView, callback);

        for (final TMButton button : page.getButtons()) {
            final UIButton buttonView = new UIButton(activity, button);
            buttonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A sound takes precedence over a popup when a button has both.
                    buttonView.toggle();
                    if (button.getSound() != null) {
                        UISound.createAudio(activity, button.getSound(), button.getSound().getDelay());
                    } else if (button.getPopup() != null) {
                        activity.openPopup(button.getPopup());
                    }
                }
            });
            pageLayout.addView(buttonView, getFrame(button));
        }

        for (ImageSequence imageSequence : page.getImageSequences()) {
            pageLayout.addView(new ImageSequenceView(activity, null, imageSequence), getFrame(imageSequence));
        }

        for (Multistate multistate : page.getMultistates()) {
            pageLayout.addView(new MultistateViewFlipper(activity, multistate), getFrame(multistate));
        }

        for (Movie movie : page.getMovies()) {
            final VideoView movieView = new VideoView(activity);
            movieView.setVideoPath(FileLocator.getPathForUrl(movie.getUrl(), activity, 0, 0, 0, false).getPath());
            movieView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (movieView.isPlaying()) {
                        movieView.pause();
                    } else {
                        // The movie is recorded before it starts, so the activity can pause it
                        // when a sound starts.
                        activity.playingMovie = movieView;
                        movieView.start();
                    }
                }
            });
            pageLayout.addView(movieView, getFrame(movie));
        }
    }

    private RelativeLayout.LayoutParams getFrame(Element element) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(element.getScaledW(), element.getScaledH());
        // Only the left and top margins are set, placing the element at its scaled frame from the
        // page's top-left corner.
        lp.setMargins(element.getScaledX(), element.getScaledY(), 0, 0);
        return lp;
    }

    public void movetoPage(final int index) {
        currentPage = index;
        // Posted, so that the scroll comes after the layout that gives the pages their height.
        post(new Runnable() {
            @Override
            public void run() {
                // Example: with pageHeight 1440, page 2 starts at y 2880.
                scrollTo(0, index * pageHeight);
            }
        });
    }

    /**
     * Starts, or with stop stops, the autoplaying image sequences of the current page.
     */
    public void runAutoPlay(boolean stop) {
        for (ImageSequenceView view : getImageSequenceViews(currentPage)) {
            if (stop) {
                view.stopAutoPlay();
            } else {
                view.runAutoPlay();
            }
        }
    }

    private ArrayList<ImageSequenceView> getImageSequenceViews(int index) {
        ArrayList<ImageSequenceView> views = new ArrayList<>();
        ViewGroup pageLayout = (ViewGroup) pageLayouts.getChildAt(index);
        // A missing page layout, as for an out-of-range index, gives an empty list.
        for (int i = 0; pageLayout != null && i < pageLayout.getChildCount(); i++) {
            if (pageLayout.getChildAt(i) instanceof ImageSequenceView) {
                views.add((ImageSequenceView) pageLayout.getChildAt(i));
            }
        }
        return views;
    }

    /**
     * Renders the pages that come into view; the page that holds the middle of the screen becomes
     * the current one and gets the autoplay.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Renders ahead the first page whose top is at or below the view's top. With pageHeight
        // 1440, t 0 gives 1439 / 1440 = 0, and t 100 gives 1539 / 1440 = 1.
        renderPage((t + pageHeight - 1) / pageHeight, null);
        // Rounds t to the nearest page: with pageHeight 1440, t 700 gives 1420 / 1440 = 0 and t
        // 800 gives 1. The min keeps the index below the page count.
        int page = Math.min(pages.size() - 1, (t + pageHeight / 2) / pageHeight);
        if (page != currentPage) {
            // Autoplay stops on the old page before currentPage changes, since runAutoPlay acts on
            // currentPage; the new page is rendered before its sequences start.
            runAutoPlay(true);
            currentPage = page;
            renderPage(page, null);
            runAutoPlay(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling disabled, touches are neither intercepted nor consumed here, so children
        // get them and unconsumed events go back to the parents.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Every page's image sequences are cleaned up when the view leaves the window; unrendered
        // pages simply have none.
        super.onDetachedFromWindow();
        for (int i = 0; i < pages.size(); i++) {
            for (ImageSequenceView view : getImageSequenceViews(i)) {
                view.cleanUp();
            }
        }
    }
}
