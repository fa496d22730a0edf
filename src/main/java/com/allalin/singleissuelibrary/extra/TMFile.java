package com.allalin.singleissuelibrary.extra;

import android.graphics.drawable.Drawable;

import com.allalin.singleissuelibrary.FileLocator;
import com.allalin.singleissuelibrary.ReaderApplication;

/**
 * Loads files of the issue.
 */
public class TMFile {

    /**
     * Decodes the image file that FileLocator gives for url; null when it can't be decoded.
     */
    public static Drawable loadImage(String url, int page, int w, int h, boolean transparency) {
        return Drawable.createFromPath(FileLocator.getPathForUrl(url, ReaderApplication.readeractivity, page, w, h, transparency).getPath());
    }
}
