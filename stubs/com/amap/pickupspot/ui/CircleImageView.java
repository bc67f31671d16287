// Stands in for the pickup-spot SDK's spot dot view (com.amap.pickupspot.ui, not served): a filled
// circle, or a bitmap when the draw mode is 0.
package com.amap.pickupspot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class CircleImageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private int radius = 10;
    private int drawMode = 1;

    public CircleImageView(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        requestLayout();
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
        requestLayout();
    }

    public void setCircleFillColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setCircleRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (drawMode == 0 && bitmap != null) {
            setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
        } else {
            setMeasuredDimension(radius * 2, radius * 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawMode == 0 && bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else {
            canvas.drawCircle(radius, radius, radius, paint);
        }
    }
}
