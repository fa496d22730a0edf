/*
 * Robolectric tests of the page elements in the bundled issue: a sound button played against the
 * background music and a movie, a swiped and an auto-playing image sequence, and a multistate.
 * Views are found by child index through pageLayout, so these tests depend on the order of
 * elements on the first two pages of article 0. Analytics events and errors are checked by
 * counting log lines.
 */
package com.allalin.singleissuelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.allalin.singleissuelibrary.UIBase.UIBackgroundMusic;
import com.allalin.singleissuelibrary.UIBase.UISound;
import com.allalin.singleissuelibrary.UIBase.multistate.MultistateViewFlipper;
import com.allalin.singleissuelibrary.model.Sound;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ElementsTest extends ReaderTestBase {

    private static long logged(String tag, String message) {
        // Counts only lines of that tag whose message matches exactly, so a repeated event adds to
        // the count.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(message)).count();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // One event at y = 10 with the given x, stamped with the current uptime for both down and
        // event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void soundButtonPlaysPausesAndResumesWhileMusicAndMovieGiveWay() throws Exception {
        startReader();
        // The background player sits in a private static field, read by reflection; get(null)
        // works only because it is static.
        java.lang.reflect.Field field = UIBackgroundMusic.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer music = (MediaPlayer) field.get(null);
        assertTrue(music.isPlaying());
        // Child 5 of page 0 is the movie view, started by a click.
        VideoView movie = (VideoView) pageLayout(0, 0).getChildAt(5);
        movie.performClick();
        assertTrue(movie.isPlaying());

        View soundButton = pageLayout(0, 0).getChildAt(3);
        soundButton.performClick();
        // Starting the sound must pause the music and the movie and log one analytics page view.
        idle(10);
        assertTrue(UISound.audiostream.isPlaying());
        assertFalse(music.isPlaying());
        assertFalse(movie.isPlaying());
        assertEquals(1, logged("Analytics", "trackPageView sound/tone"));

        // The music comes back when the sound ends; the next taps play and pause it again.
        idle(1500);
        assertTrue(music.isPlaying());
        soundButton.performClick();
        assertTrue(UISound.audiostream.isPlaying());
        soundButton.performClick();
        assertFalse(UISound.audiostream.isPlaying());

        // A sound that fails to load is forgotten, so asking again loads it anew.
        Sound missing = new Sound(new JSONObject("{id: 9, url: 'missing.wav'}"));
        UISound.createAudio(activity, missing, 0);
        // Two calls must give two error lines; a single line would mean the second call reused the
        // failed stream.
        UISound.createAudio(activity, missing, 0);
        assertEquals(2, logged("UISound", "Error in creating audio stream"));
    }

    @Test
    public void imageSequencesSwipeThroughFramesAndAutoplayUntilTapped() throws Exception {
        startReader();
        // Scrolling by one screen height brings page 1 into view, where the sequences and the
        // multistate are.
        fragment(0).articleScrollview.scrollTo(0, (int) ReaderApplication.height);
        ViewGroup page = pageLayout(0, 1);
        View swiped = page.getChildAt(1);
        assertEquals(0xE03030, centreColour(swiped));

        // 282 px wide, 4 frames: 70 px a frame.
        touch(swiped, MotionEvent.ACTION_DOWN, 250);
        // From x = 250 to 150 is 100 px, more than one 70 px frame but less than two, so the
        // second frame shows; on to 50 is 200 px, which gives the third.
        touch(swiped, MotionEvent.ACTION_MOVE, 150);
        assertEquals(0x30B030, centreColour(swiped));
        touch(swiped, MotionEvent.ACTION_MOVE, 50);
        assertEquals(0x3050E0, centreColour(swiped));
        touch(swiped, MotionEvent.ACTION_UP, 50);
        // The page view is logged once for the whole swipe, not once per frame.
        assertEquals(1, logged("Analytics", "trackPageView imagesequence/swipe"));

        // Delay 1000 ms, interval 500 ms, looping through 3 frames.
        View auto = page.getChildAt(2);
        // 1400 ms is past the 1000 ms delay but before the first 500 ms step at 1500, so the first
        // frame still shows; each later 500 ms steps once, wrapping to red after the third.
        idle(1400);
        assertEquals(0xE03030, centreColour(auto));
        for (int colour : new int[]{0x30B030, 0x3050E0, 0xE03030}) {
            idle(500);
            assertEquals(colour, centreColour(auto));
        }
        // A tap, confirmed after 300 ms, pauses it; the next resumes it.
        touch(auto, MotionEvent.ACTION_DOWN, 20);
        touch(auto, MotionEvent.ACTION_UP, 20);
        // 400 ms passes the 300 ms confirm time; an unchanged frame 2000 ms later shows the pause
        // held.
        idle(400);
        int paused = centreColour(auto);
        idle(2000);
        assertEquals(paused, centreColour(auto));
        touch(auto, MotionEvent.ACTION_DOWN, 20);
        touch(auto, MotionEvent.ACTION_UP, 20);
        idle(2000);
        assertNotEquals(paused, centreColour(auto));
    }

    @Test
    public void multistateShowsItsFirstStateOnceAllLoadedAndTapsGoRound() throws Exception {
        startReader();
        fragment(0).articleScrollview.scrollTo(0, (int) ReaderApplication.height);
        final MultistateViewFlipper flipper = (MultistateViewFlipper) pageLayout(0, 1).getChildAt(3);
        // The flipper stays hidden until every state has loaded, so the test waits for it to be
        // visible.
        waitFor(() -> flipper.getVisibility() == View.VISIBLE);
        // Three states, and the colour after the third click is red again, so taps go round.
        for (int colour : new int[]{0xD02020, 0x20A020, 0x2040D0, 0xD02020}) {
            assertEquals(colour, centreColour(flipper.getCurrentView()));
            flipper.performClick();
        }
    }
}
