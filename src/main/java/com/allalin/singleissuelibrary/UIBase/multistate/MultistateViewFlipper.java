package com.allalin.singleissuelibrary.UIBase.multistate;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.allalin.singleissuelibrary.bitmap.DrawableLoadPdfToImageMultistateWorkerTask;
import com.allalin.singleissuelibrary.model.Multistate;

/**
 * One ImageView per state, each a page of the multistate's PDF. Shown from the first state once
 * every state has reported; a tap shows the next state.
 */
public class MultistateViewFlipper extends ViewFlipper {

    private int reported = 0;

    public MultistateViewFlipper(Context context, Multistate multistate) {
        super(context);
        setVisibility(INVISIBLE);
        for (int state = 0; state < multistate.getStates(); state++) {
            ImageView imageView = new ImageView(context);
            addView(imageView);
            new DrawableLoadPdfToImageMultistateWorkerTask(imageView, state, multistate.getScaledW(), multistate.getScaledH(),
                    multistate.isTransparency(), this, "multistate").execute(multistate.getUrl());
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
    }

    public void postExecute(String type) {
        reported++;
        if (reported == getChildCount()) {
            setDisplayedChild(0);
            setVisibility(VISIBLE);
        }
    }
}
