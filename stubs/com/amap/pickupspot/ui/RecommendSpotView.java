// Stands in for the pickup-spot SDK's spot view (com.amap.pickupspot.ui, not served): the dot with
// its title beside it.
package com.amap.pickupspot.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

public class RecommendSpotView extends LinearLayout {
    private final CircleImageView circleImageView;
    private final StrokeTextView strokeTextView;

    public RecommendSpotView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        circleImageView = new CircleImageView(context);
        strokeTextView = new StrokeTextView(context);
        addView(circleImageView);
        addView(strokeTextView);
    }

    private boolean textLeft = false;

    /** Puts the title left of the dot (true) or right of it (false). */
    public void showTextLeft(boolean left) {
        textLeft = left;
        removeAllViews();
        if (left) {
            addView(strokeTextView);
            addView(circleImageView);
        } else {
            addView(circleImageView);
            addView(strokeTextView);
        }
    }

    /** The dot centre as a fraction of the view's width, where the spot's point is anchored. */
    public float getAnchorX() {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        int width = getMeasuredWidth();
        if (width == 0) {
            return 0.5f;
        }
        float dot = circleImageView.getMeasuredWidth() / 2f;
        return textLeft ? (width - dot) / width : dot / width;
    }

    public float getAnchorY() {
        return 0.5f;
    }

    public CircleImageView getCircleImageView() {
        return circleImageView;
    }

    public StrokeTextView getStrokeTextView() {
        return strokeTextView;
    }
}
