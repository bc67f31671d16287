// Stands in for AMap's pickup-spot SDK outlined text view (com.amap.pickupspot.ui, not served):
// draws its text once as an outline in the stroke colour and once filled.
package com.amap.pickupspot.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

public class StrokeTextView extends TextView {
    private int strokeColor = 0xFFFFFFFF;
    private int strokeWidth;

    public StrokeTextView(Context context) {
        super(context);
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        invalidate();
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            int textColor = getCurrentTextColor();
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
        }
        super.onDraw(canvas);
    }
}
