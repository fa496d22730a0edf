/*
 * Shared setup for the reader's Robolectric tests. Every media player gets a fixed duration,
 * startReader builds the launcher activity and runs its posted work, and tearDown destroys it and
 * clears static state that would otherwise carry into the next test. Helpers drive the main
 * looper, wait on conditions, find article fragments and page layouts by index, and sample an
 * image view's colour.
 */
package com.allalin.singleissuelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allalin.singleissuelibrary.UIBase.UISound;
import com.allalin.singleissuelibrary.core.ArticleFragment;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the reader as its launcher does, and waits for Picasso's loads.
 */
public abstract class ReaderTestBase {

    protected ActivityController<TwixlReaderAndroidActivity> controller;
    protected TwixlReaderAndroidActivity activity;

    @Before
    public void answerMediaPlayer() {
        // MediaInfo(1000, 0) gives every data source a 1000 ms duration and no preparation delay,
        // so players prepare without real media.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    protected TwixlReaderAndroidActivity startReader() {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(TwixlReaderAndroidActivity.class).setup();
        activity = controller.get();
        idle(100);
        return activity;
    }

    @After
    public void tearDown() throws Exception {
        // controller is null when a test never started the reader.
        if (controller != null) controller.pause().stop().destroy();
        // UISound's static stream and sound are cleared so one test's playback does not reach the
        // next.
        UISound.audiostream = null;
        UISound.mSound = null;
        // Picasso's singleton is a plain static; each test's application registers its own.
        java.lang.reflect.Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // With the field null, the next Picasso.get() builds a fresh instance.
        singleton.set(null, null);
    }

    protected static void idle(long millis) {
        // Moves the main looper's clock forward and runs each task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms real sleep, which lets background loads run, and 50 ms of
        // looper time: about 5 s real and 25 s simulated. It returns quietly on timeout, leaving
        // the caller's assert to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(50);
        }
    }

    protected ArticleFragment fragment(int article) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their articleId argument; null when none matches.
            if (f.getArguments().getInt("articleId") == article) return (ArticleFragment) f;
        }
        return null;
    }

    protected ViewGroup pageLayout(int article, int page) {
        // Page views are the ordered children of the scrollview's single child.
        return (ViewGroup) ((ViewGroup) fragment(article).articleScrollview.getChildAt(0)).getChildAt(page);
    }

    /**
     * The RGB colour of what an ImageView shows, half way across and an eighth down (clear of the
     * placeholder's word), or -1 while it shows no bitmap.
     */
    protected static int centreColour(View view) {
        if (!(((ImageView) view).getDrawable() instanceof BitmapDrawable)) return -1;
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        if (bitmap == null) return -1;
        // & 0xFFFFFF drops alpha; a 200×400 bitmap, for example, is sampled at (100, 50).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 8) & 0xFFFFFF;
    }
}
