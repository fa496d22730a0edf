/*
 * Reads a movie element from JSON: what Element reads, plus a url that is empty when absent.
 */
package com.allalin.singleissuelibrary.model;

import org.json.JSONObject;

public class Movie extends Element {

    private String url;

    public Movie(JSONObject json) {
        super(json);
        url = json.optString("url");
    }

    public String getUrl() {
        return url;
    }
}
