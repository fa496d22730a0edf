/*
 * Reads the issue-wide settings from the top-level publication JSON, giving a default for each key
 * that is absent.
 */
package com.allalin.singleissuelibrary.model;

import org.json.JSONObject;

/**
 * The page size in points, whether articles scroll by touch, and the background music url.
 */
public class PublicationSettings {

    private double width;
    private double height;
    private boolean scrollEnabled;
    private String backgroundMusic;

    public PublicationSettings(JSONObject json) {
        // Absent width or height gives 0.
        width = json.optDouble("width", 0);
        height = json.optDouble("height", 0);
        // Touch scrolling stays on unless the JSON sets it to false.
        scrollEnabled = json.optBoolean("scrollEnabled", true);
        // An absent music url gives the empty string.
        backgroundMusic = json.optString("backgroundMusic");
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public String getBackgroundMusic() {
        return backgroundMusic;
    }
}
