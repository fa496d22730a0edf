/*
 * Parses the issue's JSON into its settings and its ordered list of articles. load finds
 * publication.json through FileLocator, reads the whole file as UTF-8 and hands the text to the
 * constructor. The constructor reads the settings from the same top-level object, then requires an
 * "articles" array and throws JSONException without it.
 */
package com.allalin.singleissuelibrary.model;

import android.app.Activity;

import com.allalin.singleissuelibrary.FileLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The issue, read from its publication.json.
 */
public class Publication {

    /**
     * magazine: the issue is bundled under assets/magazine/. sdcard: it lies in the app's external
     * files folder.
     */
    public enum Type {
        magazine, sdcard
    }

    private PublicationSettings settings;
    private ArrayList<Article> articles = new ArrayList<>();

    public Publication(JSONObject json) throws JSONException {
        settings = new PublicationSettings(json);
        // getJSONArray throws when "articles" is missing; each entry becomes an Article in array
        // order.
        JSONArray list = json.getJSONArray("articles");
        for (int i = 0; i < list.length(); i++) articles.add(new Article(list.getJSONObject(i)));
    }

    public static Publication load(Activity activity) throws IOException, JSONException {
        File file = FileLocator.getPathForUrl("publication.json", activity, 0, 0, 0, false);
        // The buffer is sized once from file.length(), cast to int; readFully throws EOFException
        // if fewer bytes than that can be read.
        byte[] buf = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        in.readFully(buf);
        in.close();
        // The bytes are decoded explicitly as UTF-8, whatever the platform's default charset.
        return new Publication(new JSONObject(new String(buf, "UTF-8")));
    }

    public PublicationSettings getSettings() {
        return settings;
    }

    public ArrayList<Article> getArticles() {
        return articles;
    }
}
