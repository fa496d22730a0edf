package com.allalin.singleissuelibrary.model;

import org.json.JSONObject;

/**
 * A multistate image: each page of the PDF at url is one state.
 */
public class Multistate extends Element {

    private String url;
    private int states;
    private boolean transparency;

    public Multistate(JSONObject json) {
        super(json);
        url = json.optString("url");
        states = json.optInt("states");
        transparency = json.optBoolean("transparency");
    }

    public String getUrl() {
        return url;
    }

    public int getStates() {
        return states;
    }

    public boolean isTransparency() {
        return transparency;
    }
}
