package com.amap.pickupspot.ui;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the AMap pickup-spot SDK's spot marker view (the SDK is not served by any registry):
 * a dot beside a label; flipped puts the label on the dot's other side. The anchor is the dot.
 */
public class RecommendSpotView extends LinearLayout {
    private final CircleView circleView;
    private final StrokeTextView textView;
    private boolean flipped;

    public RecommendSpotView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        circleView = new CircleView(context);
        textView = new StrokeTextView(context);
        addView(circleView);
        addView(textView);
    }

    public CircleView getCircleImageView() {
        return circleView;
    }

    public StrokeTextView getStrokeTextView() {
        return textView;
    }

    public void setFlipped(boolean flipped) {
        if (this.flipped == flipped) return;
        this.flipped = flipped;
        removeAllViews();
        if (flipped) {
            addView(textView);
            addView(circleView);
        } else {
            addView(circleView);
            addView(textView);
        }
    }

    public float getAnchorX() {
        int width = getMeasuredWidth();
        if (width <= 0) return flipped ? 1f : 0f;
        float dotCenter = flipped ? width - circleView.getMeasuredWidth() / 2f : circleView.getMeasuredWidth() / 2f;
        return dotCenter / width;
    }

    public float getAnchorY() {
        return 0.5f;
    }
}
