/*
 * Plays one sound at a time through a single static MediaPlayer shared by all callers, with the
 * current Sound kept beside it. A call for the sound already held pauses it if it is playing, and
 * otherwise starts it again, with an optional delay. Any other sound replaces the current one: it
 * is loaded from assets or a resolved file, prepared, and reported to UIBackgroundMusic and
 * analytics. stopSound and the delayed start both check this shared state, so a timer that fires
 * after the sound was replaced or stopped starts nothing.
 */
package com.allalin.singleissuelibrary.UIBase;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.allalin.singleissuelibrary.Analytics;
import com.allalin.singleissuelibrary.FileLocator;
import com.allalin.singleissuelibrary.ReaderApplication;
import com.allalin.singleissuelibrary.TwixlReaderAndroidActivity;
import com.allalin.singleissuelibrary.extra.TMLog;
import com.allalin.singleissuelibrary.model.Publication;
import com.allalin.singleissuelibrary.model.Sound;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class UISound {

    /**
     * Null until the first sound loads, and null again after stopSound or after a playing stream
     * is replaced.
     */
    public static MediaPlayer audiostream;
    public static Sound mSound;


    public static void createAudio(final TwixlReaderAndroidActivity context, final Sound sound, final int delay) {
        TMLog.ed(UISound.class, "createAudio");

        // Any movie is stopped before the sound logic runs, even when the call only pauses the
        // current sound.
        context.stopMovieBecauseSoundStarted(0);

        // Sounds are matched by id, so a second call with the same id acts as a play/pause toggle.
        if ((mSound != null) && (sound.getId() == mSound.getId())) {
            if (audiostream != null) {
                if (audiostream.isPlaying()) {
                    audiostream.pause();

                    // Pausing hands audio back to the background music.
                    UIBackgroundMusic.otherAudioStopped();

                } else {

                    // Delay loop
                    if (delay > 0) {
                        // The delay is in seconds, so delay 3 schedules the start 3000 ms later on
                        // the timer's own thread. The timer is cancelled after it runs so that
                        // thread ends.
                        final Timer loopDelay = new Timer();
                        loopDelay.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                startIfStillCurrent(sound);
                                loopDelay.cancel();
                            }
                        }, delay * 1000);
                    } else {
                        audiostream.start();
                    }
                }

            }
        } else {
            mSound = sound;

            // Only a playing stream is stopped, released and dropped. A paused or finished one is
            // reset and reused below.
            if ((audiostream != null) && (audiostream.isPlaying())) {
                audiostream.stop();
                audiostream.reset();
                audiostream.release();
                audiostream = null;
            }

            if (audiostream == null) {
                audiostream = new MediaPlayer();
            } else {
                audiostream.reset();
            }

            try {
                // A source that fails to load or prepare throws before UIBackgroundMusic or
                // analytics hear of it.
                loadSoundFromStorage(context, sound);

                audiostream.prepare();

                UIBackgroundMusic.otherAudioStarted();
                trackAnalytics(sound);

                audiostream.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        // Delay loop
                        if (delay > 0) {
                            final Timer loopDelay = new Timer();
                            loopDelay.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    startIfStillCurrent(sound);
                                    loopDelay.cancel();
                                }
                            }, delay * 1000);
                        } else {
                            audiostream.start();
                        }

                        // Whether the stream loops is taken from the Sound itself.
                        mp.setLooping(sound.isLoop());
                    }
                });

                audiostream.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        // Only a sound that does not loop hands audio back to the background music
                        // when it ends.
                        if (!mp.isLooping()) {

                            UIBackgroundMusic.otherAudioStopped();

                        }
                    }
                });

            } catch (Exception e) {
                // Failures are logged and the sound is forgotten, so asking for it again loads it
                // anew instead of taking the toggle branch above.
                TMLog.e(UISound.class, "Error in creating audio stream");
                mSound = null;
            }

        }
    }

    /**
     * Starts the stream for a delayed start, unless it has been stopped or holds another sound by
     * now.
     */
    private static void startIfStillCurrent(Sound sound) {
        if (audiostream != null && mSound != null && mSound.getId() == sound.getId()) {
            audiostream.start();
        }
    }

    public static void stopSound() {
        // A paused stream is left as it is, and so is mSound.
        if (audiostream != null && audiostream.isPlaying()) {
            audiostream.stop();
            audiostream.reset();
            audiostream.release();
            audiostream = null;
            mSound = null;
        }
    }


    private static void trackAnalytics(Sound sound) {
        TMLog.ed(UISound.class, "trackAnalytics");
        String anname = sound.getAnalyticsName();

        // The analytics name wins over the id. With an empty name and id 12, the page view is
        // {"sound", "12"}.
        String anid = Integer.toString(sound.getId());

        if (!anname.equals("")) {
            anid = anname;
        }

        String[] pageView = {"sound", anid};
        Analytics.trackPageView(false, pageView);
    }


    private static void loadSoundFromStorage(TwixlReaderAndroidActivity context, Sound sound) throws IOException {
        TMLog.ed(UISound.class, "loadSoundFromStorage");
        // Magazine builds read the sound from the app's assets under "magazine/". Other types read
        // a file path resolved by FileLocator.
        if (ReaderApplication.appType == Publication.Type.magazine) {
            AssetFileDescriptor fd = ReaderApplication.getAppContext()
                    .getAssets().openFd("magazine/" + sound.getUrl());
            // Offset and length are passed because an asset descriptor can point into a larger
            // packaged file. fd is closed once setDataSource has returned.
            audiostream.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();

        } else {
            audiostream.setDataSource(FileLocator.getPathForUrl(sound.getUrl(), context, 0, 0, 0, false)
                    .toString());
        }
    }
}
