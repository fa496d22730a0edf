/*
 * Keeps one looping MediaPlayer for the background music. start creates and prepares it once, then
 * plays it unless another audio has paused it. otherAudioStarted and otherAudioStopped pause and
 * resume the music around other sounds, and release frees the player.
 */
package com.allalin.singleissuelibrary.UIBase;

import android.media.MediaPlayer;

import com.allalin.singleissuelibrary.FileLocator;
import com.allalin.singleissuelibrary.ReaderApplication;
import com.allalin.singleissuelibrary.extra.TMLog;

/**
 * The publication's looping background music, paused while another sound plays.
 */
public class UIBackgroundMusic {

    private static MediaPlayer player;
    /**
     * This is true only while the music is paused by otherAudioStarted, so otherAudioStopped
     * resumes just that case.
     */
    private static boolean pausedForOtherAudio = false;

    public static void start(String url) {
        if (url == null || url.equals("")) return;
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(FileLocator.getPathForUrl(url, ReaderApplication.readeractivity, 0, 0, 0, false).getPath());
                player.setLooping(true);
                player.prepare();
            }
            if (!pausedForOtherAudio) {
                player.start();
            }
        } catch (Exception e) {
            TMLog.e(UIBackgroundMusic.class, "Could not play the background music", e);
            // A failed setup drops the player, so the next start tries again from the file.
            player = null;
        }
    }

    public static void pause() {
        // Clearing the flag means a later otherAudioStopped won't restart music paused here.
        pausedForOtherAudio = false;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        pausedForOtherAudio = false;
    }

    public static void otherAudioStarted() {
        if (player != null && player.isPlaying()) {
            player.pause();
            pausedForOtherAudio = true;
        }
    }

    public static void otherAudioStopped() {
        if (player != null && pausedForOtherAudio) {
            pausedForOtherAudio = false;
            player.start();
        }
    }
}
