/*
 * Reads one sound from JSON; each absent key falls back to 0, false or the empty string, so even a
 * sound with no url still constructs.
 */
package com.allalin.singleissuelibrary.model;

import org.json.JSONObject;

public class Sound {

    private int id;
    private String url;
    private boolean loop;
    private int delay;
    private String analyticsName;

    public Sound(JSONObject json) {
        id = json.optInt("id");
        url = json.optString("url");
        loop = json.optBoolean("loop");
        delay = json.optInt("delay");
        // Empty when absent; ElementsTest expects "trackPageView sound/tone" logged when the sound
        // plays.
        analyticsName = json.optString("analyticsName");
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLoop() {
        return loop;
    }

    /**
     * Seconds before the sound starts.
     */
    public int getDelay() {
        return delay;
    }

    public String getAnalyticsName() {
        return analyticsName;
    }
}
