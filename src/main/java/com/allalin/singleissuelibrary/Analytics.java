package com.allalin.singleissuelibrary;

import android.text.TextUtils;

import com.allalin.singleissuelibrary.extra.TMLog;

/**
 * Tracks views by logging their path, such as sound/7. No outside service is called.
 */
public class Analytics {

    public static void trackPageView(boolean isPage, String[] path) {
        TMLog.ed(Analytics.class, "trackPageView " + TextUtils.join("/", path));
    }
}
