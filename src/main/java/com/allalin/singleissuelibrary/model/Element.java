package com.allalin.singleissuelibrary.model;

import com.allalin.singleissuelibrary.ReaderApplication;

import org.json.JSONObject;

/**
 * The frame of a page element, x, y, w and h in page points, and that frame on the screen.
 */
public abstract class Element {

    protected double x;
    protected double y;
    protected double w;
    protected double h;

    Element(JSONObject json) {
        x = json.optDouble("x", 0);
        y = json.optDouble("y", 0);
        w = json.optDouble("w", 0);
        h = json.optDouble("h", 0);
    }

    public double getW() {
        return w;
    }

    public double getH() {
        return h;
    }

    public int getScaledX() {
        return (int) (x * ReaderApplication.scale + ReaderApplication.offsetX);
    }

    public int getScaledY() {
        return (int) (y * ReaderApplication.scale + ReaderApplication.offsetY);
    }

    public int getScaledW() {
        return (int) (w * ReaderApplication.scale);
    }

    public int getScaledH() {
        return (int) (h * ReaderApplication.scale);
    }
}
