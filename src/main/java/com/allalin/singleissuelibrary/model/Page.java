/*
 * Builds one page of an article from its JSON object. The file name is required, while the PDF
 * page number and the four element lists (buttons, image sequences, multistates, movies) are
 * optional. Each list is filled in JSON array order, so elements keep the order the publication
 * gives them. The getters return the lists themselves, so a change made through a getter changes
 * the page.
 */
package com.allalin.singleissuelibrary.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page: a page of a PDF file of the issue and the elements on it.
 */
public class Page {

    private String file;
    private int pdfPage;
    private ArrayList<TMButton> buttons = new ArrayList<>();
    private ArrayList<ImageSequence> imageSequences = new ArrayList<>();
    private ArrayList<Multistate> multistates = new ArrayList<>();
    private ArrayList<Movie> movies = new ArrayList<>();

    public Page(JSONObject json) throws JSONException {
        // getString throws JSONException when "file" is absent, and that exception fails the whole
        // Page, and so the publication, being parsed.
        file = json.getString("file");
        // An absent "page" gives PDF page 0.
        pdfPage = json.optInt("page");
        // optJSONArray gives null for an absent key or a non-array value, and the null test in
        // each loop condition turns that into an empty list; an entry that is not an object makes
        // getJSONObject throw.
        JSONArray list = json.optJSONArray("buttons");
        for (int i = 0; list != null && i < list.length(); i++) buttons.add(new TMButton(list.getJSONObject(i)));
        list = json.optJSONArray("imageSequences");
        for (int i = 0; list != null && i < list.length(); i++) imageSequences.add(new ImageSequence(list.getJSONObject(i)));
        list = json.optJSONArray("multistates");
        for (int i = 0; list != null && i < list.length(); i++) multistates.add(new Multistate(list.getJSONObject(i)));
        list = json.optJSONArray("movies");
        for (int i = 0; list != null && i < list.length(); i++) movies.add(new Movie(list.getJSONObject(i)));
    }

    public String getFile() {
        return file;
    }

    public int getPdfPage() {
        return pdfPage;
    }

    public ArrayList<TMButton> getButtons() {
        return buttons;
    }

    public ArrayList<ImageSequence> getImageSequences() {
        return imageSequences;
    }

    public ArrayList<Multistate> getMultistates() {
        return multistates;
    }

    public ArrayList<Movie> getMovies() {
        return movies;
    }
}
