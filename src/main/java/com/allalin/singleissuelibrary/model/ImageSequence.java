/*
 * Holds an image sequence's playback settings read from JSON, along with the frame that Element
 * reads.
 */
package com.allalin.singleissuelibrary.model;

import org.json.JSONObject;

/**
 * Frames are the files basepath_000.format, basepath_001.format, ... Delay and interval are in
 * milliseconds.
 */
public class ImageSequence extends Element {

    private String basepath;
    private String format;
    private int count;
    private double interval;
    private double delay;
    private boolean autoPlay;
    private boolean loop;
    private boolean reverse;
    private boolean allowSwiping;
    private boolean tapPlayPause;
    private String analyticsName;

    public ImageSequence(JSONObject json) {
        super(json);
        // Absent strings become empty, counts and times become 0 and flags become false, so a
        // missing key never throws.
        basepath = json.optString("basepath");
        format = json.optString("format");
        count = json.optInt("count");
        interval = json.optDouble("interval", 0);
        delay = json.optDouble("delay", 0);
        autoPlay = json.optBoolean("autoPlay");
        loop = json.optBoolean("loop");
        reverse = json.optBoolean("reverse");
        allowSwiping = json.optBoolean("allowSwiping");
        tapPlayPause = json.optBoolean("tapPlayPause");
        analyticsName = json.optString("analyticsName");
    }

    public String getFirstImageUrl() {
        // Example: basepath pages/seq and format png give pages/seq_000.png.
        return basepath + "_000." + format;
    }

    /**
     * The view's width in pixels, since swipes are measured in pixels.
     */
    @Override
    public double getW() {
        // Unlike the other Element getters, this returns pixels while getH stays in page points: w
        // 100 at scale 1.5 gives 150.
        return getScaledW();
    }

    public String getBasepath() {
        return basepath;
    }

    public String getFormat() {
        return format;
    }

    public int getCount() {
        return count;
    }

    public double getInterval() {
        return interval;
    }

    public double getDelay() {
        return delay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isAllowSwiping() {
        return allowSwiping;
    }

    public boolean isTapPlayPause() {
        return tapPlayPause;
    }

    public String getAnalyticsName() {
        return analyticsName;
    }
}
