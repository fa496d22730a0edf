/*
 * Shows a numbered series of frames as one image, stepped either by a timed autoplay or by
 * horizontal swipes. Autoplay posts a Runnable on a Handler; it moves the frame index by one,
 * wraps or stops at the ends, renders, and posts itself again. Swiping adds scroll distance to a
 * pixel position and maps that position to a frame index. renderImageSequence decodes a frame only
 * when the index changed, from assets for magazine builds or from a resolved file otherwise.
 * Decoding reuses one bitmap through BitmapFactory's inBitmap option, and cleanUp removes pending
 * steps and clears the image.
 */
package com.allalin.singleissuelibrary.UIBase.imagesequence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.allalin.singleissuelibrary.Analytics;
import com.allalin.singleissuelibrary.FileLocator;
import com.allalin.singleissuelibrary.ReaderApplication;
import com.allalin.singleissuelibrary.extra.TMFile;
import com.allalin.singleissuelibrary.extra.TMLog;
import com.allalin.singleissuelibrary.model.ImageSequence;
import com.allalin.singleissuelibrary.model.Publication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageSequenceView extends AppCompatImageView {

    private GestureDetector mGestureDetector;
    /**
     * Swipe position in pixels, from 0 up to count times the frame width minus one. Dividing it by
     * the frame width gives the frame.
     */
    private double totalX = 0;
    /**
     * Frame index to show next. previousImage is the frame last rendered, and renderImageSequence
     * does nothing while the two match.
     */
    private int image = 0;
    private int previousImage = 0;
    /**
     * The single bitmap that each frame is decoded into and then shown from.
     */
    private Bitmap bBitmap;
    private Handler refresh = new Handler();
    /**
     * True once autoplay has been scheduled; while it is set, runAutoPlay does nothing.
     */
    private boolean autoplayTriggered = false;
    /**
     * Built by the first decode and kept, so later frames decode into the bitmap it points to.
     */
    private BitmapFactory.Options mBitmapOptions = null;

    private Runnable runnable;

    /**
     * Set on the first swipe, so the analytics page view is sent at most once per view.
     */
    private boolean analyticsSend = false;

    private ImageSequence imageSequence;

    public ImageSequenceView(Context context, AttributeSet attrs, ImageSequence imageSequence) {
        super(context, attrs);
        this.imageSequence = imageSequence;
        init();
    }

    private void init() {
        TMLog.ed(getClass(), "init");

        GestureListener gestureListener = new GestureListener();

        mGestureDetector = new GestureDetector(getContext(), gestureListener, null, true);

        analyticsSend = false;

        String firstImageUrl = imageSequence.getFirstImageUrl();
        // The first image is shown at once, before any frame goes through renderImageSequence.
        Drawable d = TMFile.loadImage(firstImageUrl, 0, 0, 0, false);

        setImageDrawable(d);

        setScaleType(ImageView.ScaleType.FIT_CENTER);

        // A reverse sequence starts at its last frame. previousImage is set as well, so that
        // starting frame is not reloaded.
        if (imageSequence.isReverse()) {
            totalX = ((int) imageSequence.getW() / imageSequence.getCount()) * imageSequence.getCount() - 1;
            image = (imageSequence.getCount() - 1);
            previousImage = (imageSequence.getCount() - 1);
        }

        runnable = new Runnable() {
            @Override
            public void run() {
                // With count 10, lastImage is 9. In a forward loop, frame 9 steps to 10 and wraps
                // to 0; in reverse, frame 0 steps to -1 and wraps to 9.
                int lastImage = imageSequence.getCount() - 1;

                if (imageSequence.isReverse()) {
                    image--;
                } else {
                    image++;
                }

                if (imageSequence.isLoop()) {
                    if (image > lastImage) image = 0;
                    else if (image < 0) image = lastImage;
                    renderImageSequence();
                    refresh.postDelayed(runnable, (long) imageSequence.getInterval());

                } else {
                    // Without looping, the runnable stops posting itself once the index leaves
                    // 0..lastImage, which ends the autoplay. The index stays out of range and
                    // autoplayTriggered stays true.
                    if (image <= lastImage && image >= 0) {
                        renderImageSequence();
                        // keep animating the autoplay
                        refresh.postDelayed(runnable, (long) imageSequence.getInterval());
                    }
                }
            }
        };

    }

    public void runAutoPlay() {
        if (imageSequence.isAutoPlay() && autoplayTriggered == false) {
            autoplayTriggered = true;

            // The first step waits for the delay plus one interval, and each later step waits one
            // interval.
            refresh.postDelayed(runnable, (long) (imageSequence.getDelay() + imageSequence.getInterval()));
        }
    }

    public void stopAutoPlay() {
        // Clearing the flag lets a later runAutoPlay schedule again.
        autoplayTriggered = false;
        refresh.removeCallbacks(runnable);
    }

    public void cleanUp() {
        TMLog.ed(getClass(), "cleanUp");
        refresh.removeCallbacks(runnable);
        setImageBitmap(null);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        TMLog.ed(getClass(), "setImageBitmap");

        super.setImageBitmap(bm);

        Drawable d = getDrawable();
        if (d != null) {
            // Dithering is turned on for every bitmap set on this view, each rendered frame
            // included.
            d.setDither(true);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TMLog.ed(getClass(), "onTouchEvent");

		/*
		 * Disallow the touch request for parent scroll on touch of child view
		 */
        if (imageSequence.isAllowSwiping()) {
            // The request goes to the view three levels up and asks it and its ancestors not to
            // intercept this gesture, so a swipe moves frames instead of scrolling.
            getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
            // The detector runs first so that onScroll has updated image before the move is
            // rendered below.
            boolean returnValue = mGestureDetector.onTouchEvent(event);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:

                    if (analyticsSend == false) {
                        analyticsSend = true;
                        Analytics.trackPageView(false, new String[]{"imagesequence", imageSequence.getAnalyticsName()});
                    }

                    renderImageSequence();
                    break;
                default:
                    break;
            }
            return returnValue;

        } else if (imageSequence.isAutoPlay() && imageSequence.isTapPlayPause()) {
            // Here only the detector's tap handling has an effect, because onScroll ignores
            // sequences with autoplay.
            return mGestureDetector.onTouchEvent(event);
        } else {
            return false;
        }
    }

    public void renderImageSequence() {
        TMLog.ed(getClass(), "renderImageSequence");

        if (image != previousImage) {

            previousImage = image;

            // Frame numbers are zero-padded to three digits: 7 becomes "007", 42 becomes "042",
            // and 123 stays "123".
            String number = image < 100 ? image < 10 ? "00" + image : "0" + image : "" + image;

            try {

                if (ReaderApplication.appType == Publication.Type.magazine) {
                    try (InputStream is = ReaderApplication.getAppContext().getAssets().open("magazine/" + imageSequence.getBasepath() + "_" + number + "." + imageSequence.getFormat())) {
                        loadImageFromAssets(false, is);
                    }
                } else {
                    loadImageFromSD(false, FileLocator.getPathForUrl(imageSequence.getBasepath() + "_" + number + "." + imageSequence.getFormat(), ReaderApplication.readeractivity, 0, 0, 0, false));
                }
                setImageBitmap(bBitmap);


            } catch (OutOfMemoryError oOME) {
                TMLog.e(getClass(), "OutOfMemory", oOME);
                // Running out of memory only marks the device as low on memory. previousImage
                // already holds the new index, so that frame is not tried again until the index
                // changes.
                ReaderApplication.lowMemoryDevice = true;
            } catch (IOException ioE) {
                // fail, move on.
            }
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown makes the detector follow the gesture, so the scroll and
            // tap callbacks get called.
            return true;
        }

        // a single tap toggles the autoplay
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            if (autoplayTriggered) {
                stopAutoPlay();
            } else {
                // stopAutoPlay removes pending steps, and runAutoPlay resumes from the current
                // frame after the delay plus one interval.
                runAutoPlay();
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Swiping changes frames only for sequences without autoplay.
            if (!imageSequence.isAutoPlay()) {
                TMLog.ed(getClass(), "onScroll");

                // With w 600 and count 10, pixelsPerFrame is 60 and lastPosition is 599, and totalX
                // 130 gives frame 2.
                int pixelsPerFrame = ((int) imageSequence.getW() / imageSequence.getCount());
                int lastPosition = imageSequence.getCount() * pixelsPerFrame - 1;

                if (imageSequence.isReverse()) {
                    // The detector's distanceX is positive when the finger moves left, so a
                    // forward sequence advances on a leftward swipe and a reverse one on a
                    // rightward swipe.
                    distanceX = -distanceX;
                }

                // Looping wraps past either end. Otherwise the position is clamped to 0..lastPosition.
                if (imageSequence.isLoop()) {
                    // An overshoot jumps to the opposite end without carrying over: with
                    // lastPosition 599, totalX 590 and distance 20 give 0, not 10.
                    if (totalX + distanceX > lastPosition) {
                        totalX = 0;
                    } else if (totalX + distanceX < 0) {
                        totalX = lastPosition;
                    } else {
                        totalX += distanceX;
                    }
                } else {
                    if (totalX + distanceX > lastPosition) {
                        totalX = lastPosition;
                    } else if (totalX + distanceX < 0) {
                        totalX = 0;
                    } else {
                        totalX += distanceX;
                    }
                }

                // The division always lands in 0..count-1, because totalX is kept between 0 and
                // lastPosition.
                image = (int) (totalX / pixelsPerFrame);
            }


            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    private void loadImageFromAssets(boolean reset, InputStream is) throws IOException {
        TMLog.ed(getClass(), "loadImageFromSD");
        // Later frames decode into the existing bitmap. If the decoder rejects it with an
        // IllegalArgumentException, the call goes back through the setup branch.
        if (mBitmapOptions != null && !reset) {
            mBitmapOptions.inBitmap = bBitmap;
            try {
                bBitmap = BitmapFactory.decodeStream(is, null, mBitmapOptions);
            } catch (IllegalArgumentException e) {
                loadImageFromAssets(true, is);
            }

        } else {
            // The first frame is decoded twice: once to read its size only, then into a new
            // ARGB_8888 bitmap of that size, set as inBitmap, with no sampling or density scaling.
            mBitmapOptions = new BitmapFactory.Options();
            mBitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, mBitmapOptions);
            bBitmap = Bitmap.createBitmap(mBitmapOptions.outWidth, mBitmapOptions.outHeight, Bitmap.Config.ARGB_8888);
            mBitmapOptions.inJustDecodeBounds = false;
            mBitmapOptions.inBitmap = bBitmap;
            mBitmapOptions.inSampleSize = 1;
            mBitmapOptions.inScaled = false;
            mBitmapOptions.inPurgeable = true;
            // The bounds decode used the stream up, so it goes back to its start. The result is
            // not assigned. Through inBitmap the pixels land in bBitmap.
            is.reset();
            BitmapFactory.decodeStream(is, null, mBitmapOptions);
        }
    }

    private void loadImageFromSD(boolean reset, File file) throws IOException {
        TMLog.ed(getClass(), "loadImageFromSD");

        try {
            if (mBitmapOptions != null && !reset) {
                mBitmapOptions.inBitmap = bBitmap;
                // Each decode opens its own stream on the file, so no stream has to be rewound.
                try (FileInputStream in = new FileInputStream(file)) {
                    bBitmap = BitmapFactory.decodeStream(in, null, mBitmapOptions);
                } catch (IllegalArgumentException e) {
                    loadImageFromSD(true, file);
                }
            } else {
                mBitmapOptions = new BitmapFactory.Options();
                mBitmapOptions.inJustDecodeBounds = true;
                try (FileInputStream in = new FileInputStream(file)) {
                    BitmapFactory.decodeStream(in, null, mBitmapOptions);
                }
                bBitmap = Bitmap.createBitmap(mBitmapOptions.outWidth, mBitmapOptions.outHeight, Bitmap.Config.ARGB_8888);
                mBitmapOptions.inJustDecodeBounds = false;
                mBitmapOptions.inBitmap = bBitmap;
                mBitmapOptions.inSampleSize = 1;
                mBitmapOptions.inScaled = false;
                mBitmapOptions.inPurgeable = true;
                try (FileInputStream in = new FileInputStream(file)) {
                    BitmapFactory.decodeStream(in, null, mBitmapOptions);
                }
            }
        } catch (Exception e) {
            // Any error here is only logged, and renderImageSequence then shows whatever bBitmap
            // holds.
            TMLog.e(getClass(), "loadImageFromSD", e);
        }
    }

}
