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

    public CircleImageView getCircleImageView() {
        return circleImageView;
    }

    public StrokeTextView getStrokeTextView() {
        return strokeTextView;
    }
}
