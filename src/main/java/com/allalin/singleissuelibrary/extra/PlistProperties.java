/*
 * Reads assets/properties.plist with an XML pull parser on first use. Each string and boolean
 * value is kept under its key in a static map, and the getters fall back to defaults for absent
 * keys.
 */
package com.allalin.singleissuelibrary.extra;

import android.util.Xml;

import com.allalin.singleissuelibrary.ReaderApplication;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings from the flat dict in assets/properties.plist, read once.
 */
public class PlistProperties {

    private static Map<String, Object> properties;

    private static Map<String, Object> getProperties() {
        if (properties == null) {
            properties = new HashMap<>();
            try {
                InputStream is = ReaderApplication.getAppContext().getAssets().open("properties.plist");
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, null);
                String key = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    // Only start tags matter. A key tag sets the current key, and a following
                    // true, false or string tag stores a value under it; other tags, such as dict
                    // or integer, are skipped.
                    if (event != XmlPullParser.START_TAG) continue;
                    String tag = parser.getName();
                    if (tag.equals("key")) {
                        key = parser.nextText();
                    } else if (key != null && (tag.equals("true") || tag.equals("false"))) {
                        properties.put(key, tag.equals("true"));
                    } else if (key != null && tag.equals("string")) {
                        properties.put(key, parser.nextText());
                    }
                }
                is.close();
            } catch (Exception e) {
                // A read error is logged, and the map keeps what was read so far; it is not read
                // again.
                TMLog.e(PlistProperties.class, "Could not read properties.plist", e);
            }
        }
        return properties;
    }

    public static boolean showInteractiveElements() {
        return Boolean.TRUE.equals(getProperties().get("showInteractiveElements"));
    }

    public static String getAppType() {
        Object appType = getProperties().get("appType");
        // Defaults to magazine, which ReaderApplication turns into a Publication.Type.
        return appType != null ? (String) appType : "magazine";
    }
}
