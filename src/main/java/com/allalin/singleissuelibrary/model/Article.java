/*
 * Builds an article from JSON: the required pages array and an optional landscapePages array, each
 * read into a list of Page objects.
 */
package com.allalin.singleissuelibrary.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Article {

    private ArrayList<Page> pages;
    private ArrayList<Page> landscapePages;

    public Article(JSONObject json) throws JSONException {
        pages = readPages(json.getJSONArray("pages"));
        // optJSONArray gives null when the key is absent, and readPages turns null into an empty
        // list, so getLandscapePages never returns null.
        landscapePages = readPages(json.optJSONArray("landscapePages"));
    }

    private static ArrayList<Page> readPages(JSONArray list) throws JSONException {
        ArrayList<Page> result = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) result.add(new Page(list.getJSONObject(i)));
        return result;
    }

    public ArrayList<Page> getPages() {
        return pages;
    }

    public ArrayList<Page> getLandscapePages() {
        return landscapePages;
    }
}
