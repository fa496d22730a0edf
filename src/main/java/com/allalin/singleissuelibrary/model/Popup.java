package com.allalin.singleissuelibrary.model;

import org.json.JSONObject;

/**
 * A web popup: an HTML file of the issue shown at its frame.
 */
public class Popup extends Element {

    private String url;

    public Popup(JSONObject json) {
        super(json);
        url = json.optString("url");
    }

    public String getUrl() {
        return url;
    }
}
