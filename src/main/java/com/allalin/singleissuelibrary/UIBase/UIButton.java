/*
 * Shows a button's image and swaps it between a normal and a click image on each toggle() call.
 * The constructor resolves pdf file paths once and draws the normal image. toggle() reads the
 * model's visibility flag to pick which image to load, then flips that flag through the model. Pdf
 * images go through Picasso with a page-0 query at the scaled size, and other images go through a
 * DrawableLoadImageWorkerTask at the raw size.
 */
package com.allalin.singleissuelibrary.UIBase;

import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;
import com.allalin.singleissuelibrary.FileLocator;
import com.allalin.singleissuelibrary.ReaderApplication;
import com.allalin.singleissuelibrary.TwixlReaderAndroidActivity;
import com.allalin.singleissuelibrary.bitmap.DrawableLoadImageWorkerTask;
import com.allalin.singleissuelibrary.extra.PlistProperties;
import com.allalin.singleissuelibrary.extra.TMLog;
import com.allalin.singleissuelibrary.model.TMButton;

import java.io.File;

public class UIButton extends AppCompatImageView {

    TwixlReaderAndroidActivity mActivity;
    private TMButton mButton;

    /**
     * Set only when the matching url ends in ".pdf", otherwise null. The pdf branches that read
     * these files check the same extension first.
     */
    private File normalFile;
    private File clickFile;


    public UIButton(final TwixlReaderAndroidActivity context, TMButton button) {
        super(context);
        TMLog.ed(UIButton.class, "createButton");


        mActivity = context;
        mButton = button;
        mButton.reset();

        setLayerType(LAYER_TYPE_NONE, null);

        // Debug aid: a half-transparent magenta fill (alpha 125 of 255) marks the button's area.
        if (PlistProperties.showInteractiveElements()) {
            setBackgroundColor(Color.argb(125, 255, 0, 255));
        }

        if (!button.getNormal().equals("")) {
            // Both files are resolved here because toggle() reuses clickFile and normalFile. Only
            // a pdf click image needs clickFile, whatever the normal image.
            if (mButton.getClick().endsWith(".pdf")) {
                clickFile = FileLocator.getPathForUrl(mButton.getClick(), ReaderApplication.readeractivity, 0, mButton.getScaledW(), mButton.getScaledH(), true);
            }
            // buttons can have both normal and click images, which can be pdf
            if (button.getNormal().endsWith(".pdf")) {
                normalFile = FileLocator.getPathForUrl(mButton.getNormal(), ReaderApplication.readeractivity, 0, mButton.getScaledW(), mButton.getScaledH(), true);

                Picasso.get().load(normalFile.getPath() + "?page=0").resize(button.getScaledW(), button.getScaledH()).centerInside().into(this);
            } else {
                DrawableLoadImageWorkerTask imageTask = new DrawableLoadImageWorkerTask(this, 0, button.getW(), button.getH(), true);
                imageTask.execute(mButton.getNormal());
            }
        }


        // The tag is the normal image url, and it stays unset when there is none.
        if (!mButton.getNormal().equals("")) {
            setTag(mButton.getNormal());
        }

    }

    public void toggle() {
        TMLog.ed(UIButton.class, "toggle");

        // Nothing is loaded and the model's flag is not flipped when the click image is missing or
        // empty, or when the normal image is empty.
        if (mButton == null || mButton.getClick() == null || mButton.getClick().equals("")) {
            // no logic if no click image

        } else if (!mButton.getNormal().equals("")) {

            // The model's flag sets the direction: while the normal image shows, the click image
            // is loaded, and the other way round.
            if (mButton.normalIsVisible()) {

                if (mButton.getClick().endsWith(".pdf")) {
                    Picasso.get().load(clickFile.getPath() + "?page=0").resize(mButton.getScaledW(), mButton.getScaledH()).centerInside().into(this);
                } else {
                    DrawableLoadImageWorkerTask imageTask = new DrawableLoadImageWorkerTask(this, 0, mButton.getW(), mButton.getH(), true);
                    imageTask.execute(mButton.getClick());
                }
            } else {
                // go back to normal image
                if (mButton.getNormal().endsWith(".pdf")) {
                    Picasso.get().load(normalFile.getPath() + "?page=0").resize(mButton.getScaledW(), mButton.getScaledH()).centerInside().into(this);

                } else {
                    DrawableLoadImageWorkerTask imageTask = new DrawableLoadImageWorkerTask(this, 0, mButton.getW(), mButton.getH(), true);
                    imageTask.execute(mButton.getNormal());
                }
            }

            // Flipping after the load is started means the next call loads the opposite image.
            mButton.toggle();
        }

    }

}
