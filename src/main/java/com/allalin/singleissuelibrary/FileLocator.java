package com.allalin.singleissuelibrary;

import android.app.Activity;
import android.content.Context;

import com.allalin.singleissuelibrary.extra.TMLog;
import com.allalin.singleissuelibrary.model.Publication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds the files of the issue.
 */
public class FileLocator {

    /**
     * sdcard: the file under the app's external files folder. magazine: the bundled asset
     * magazine/url, copied once into the cache folder, since Picasso's handler, the region decoder
     * and MediaPlayer need a path.
     */
    public static File getPathForUrl(String url, Activity activity, int page, int w, int h, boolean transparency) {
        Context context = ReaderApplication.getAppContext();
        if (ReaderApplication.appType == Publication.Type.sdcard) {
            return new File(context.getExternalFilesDir(null), url);
        }

        File file = new File(context.getCacheDir(), "magazine/" + url);
        if (!file.exists()) {
            try {
                InputStream in = context.getAssets().open("magazine/" + url);
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                TMLog.e(FileLocator.class, "No file for " + url, e);
            }
        }
        return file;
    }
}
