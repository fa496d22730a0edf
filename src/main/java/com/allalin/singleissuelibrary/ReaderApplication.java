package com.allalin.singleissuelibrary;

import android.app.Application;
import android.content.Context;

import com.allalin.pdflibrary.handler.TWXPicassoHandler;
import com.allalin.singleissuelibrary.extra.PlistProperties;
import com.allalin.singleissuelibrary.model.Publication;
import com.squareup.picasso.Picasso;

/**
 * Holds the reader's shared state: the screen size in pixels, the page fitted into it (scale and
 * the offsets that centre it), the publication type and the running reader activity.
 */
public class ReaderApplication extends Application {

    private static Context appContext;

    public static double width;
    public static double height;
    public static double scale = 1;
    public static double offsetX;
    public static double offsetY;
    public static Publication.Type appType = Publication.Type.magazine;
    public static TwixlReaderAndroidActivity readeractivity;
    public static boolean lowMemoryDevice = false;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        appType = Publication.Type.valueOf(PlistProperties.getAppType());

        // Every Picasso.get() in the app reaches the PDF and image region handler.
        Picasso.setSingletonInstance(new Picasso.Builder(this).addRequestHandler(new TWXPicassoHandler(this)).build());
    }

    public static Context getAppContext() {
        return appContext;
    }
}
