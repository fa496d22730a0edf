package com.allalin.singleissuelibrary.UIBase;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.widget.RelativeLayout;

import com.allalin.singleissuelibrary.R;
import com.allalin.singleissuelibrary.ReaderApplication;
import com.allalin.singleissuelibrary.TwixlReaderAndroidActivity;
import com.allalin.singleissuelibrary.extra.TMLog;

/**
 * Close button image for a popup of size w x h. It is placed by top and left margins inside a
 * RelativeLayout, and its clicks go to the activity.
 */
public class CloseableUIView extends AppCompatImageView {

    int closeButtonDimension = getResources().getDimensionPixelSize(R.dimen.closeButtonDimension);
    int FULLSCREEN_MARGIN = 10;

    public CloseableUIView(Activity context, int width, int height, int w, int h, int y) {
        super(context);
        TMLog.ed(CloseableUIView.class, "createCloseButton");

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(closeButtonDimension, closeButtonDimension);

        Drawable dr = context.getResources().getDrawable(R.drawable.webpopupclose);
        setImageDrawable(dr);
        setTag("closeview");

        // The context must be a TwixlReaderAndroidActivity, or this cast throws
        // ClassCastException.
        setOnClickListener((TwixlReaderAndroidActivity) context);

        // Space left between the view and the screen edges; too little means the button would fall off screen
        int xDiff = (int) ((ReaderApplication.width - (ReaderApplication.offsetX * 2.0)) - w);
        // Example: with screen width 1080, offsetX 0 and w 1060, xDiff is 20. With a 40 px button,
        // that side counts as reaching the edge.
        int yDiff = (int) ((ReaderApplication.height - (ReaderApplication.offsetY * 2.0)) - h);

        // The both-sides case must be tested first, or one of the single-side branches below would
        // take it.
        if (xDiff < closeButtonDimension && yDiff < closeButtonDimension) {
            // view takes up whole screen. put close button in the top left corner
            lp.setMargins(FULLSCREEN_MARGIN, y + FULLSCREEN_MARGIN, 0, 0);
        } else if (xDiff < closeButtonDimension) {
            // view reaches the right side of the screen. keep the button on the bottom left
            lp.setMargins(closeButtonDimension / 2, height - closeButtonDimension, 0, 0);
        } else if (yDiff < closeButtonDimension) {
            // view reaches the bottom of the screen. keep the button on the top right
            lp.setMargins(width - closeButtonDimension, (closeButtonDimension / 2), 0, 0);
        } else {
            // close button on the bottom right
            lp.setMargins(width - (closeButtonDimension / 2), height - (closeButtonDimension / 2), 0, 0);
        }

        setLayoutParams(lp);
    }

}
