package com.allalin.singleissuelibrary.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A button with a normal and a click image (a PDF or a PNG/JPEG url), and optionally a sound or
 * a popup.
 */
public class TMButton extends Element {

    private String normal;
    private String click;
    private Sound sound;
    private Popup popup;
    private boolean normalVisible = true;

    public TMButton(JSONObject json) throws JSONException {
        super(json);
        normal = json.optString("normal");
        click = json.optString("click");
        if (json.has("sound")) sound = new Sound(json.getJSONObject("sound"));
        if (json.has("popup")) popup = new Popup(json.getJSONObject("popup"));
    }

    public String getNormal() {
        return normal;
    }

    public String getClick() {
        return click;
    }

    public Sound getSound() {
        return sound;
    }

    public Popup getPopup() {
        return popup;
    }

    public boolean normalIsVisible() {
        return normalVisible;
    }

    public void reset() {
        normalVisible = true;
    }

    public void toggle() {
        normalVisible = !normalVisible;
    }
}
