package com.allalin.singleissuelibrary.extra;

import android.util.Log;

/**
 * Logs through android.util.Log, tagged with the simple name of the calling class.
 */
public class TMLog {

    public static void ed(Class<?> c, String message) {
        Log.d(c.getSimpleName(), message);
    }

    public static void e(Class<?> c, String message) {
        Log.e(c.getSimpleName(), message);
    }

    public static void e(Class<?> c, String message, Throwable t) {
        Log.e(c.getSimpleName(), message, t);
    }
}
