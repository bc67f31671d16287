package com.cytavel.vehicle.middle.amap.navi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.navi.model.AMapTrafficStatus;

import java.util.Collections;
import java.util.List;

/**
 * The route's traffic as a vertical bar: one segment per traffic status, in route order from the
 * bottom, each as tall as its share of the route length. The cursor is the distance still to go (m);
 * the part already driven is drawn grey and the car image is moved onto the cursor.
 */
public class TmcBarView extends View {
    /** Colours by AMap traffic status: 0 unknown, 1 smooth, 2 slow, 3 jam, 4 heavy jam. */
    private static final int[] STATUS_COLORS = {0xFF1A8DFF, 0xFF05C300, 0xFFFFB400, 0xFFF31D20, 0xFFA8090A};
    private static final int PASSED_COLOR = Color.LTGRAY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<AMapTrafficStatus> statuses = Collections.emptyList();
    private int totalLength;
    private int cursorPos;
    private ImageView carView;

    public TmcBarView(Context context) {
        this(context, null);
    }

    public TmcBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The statuses along the route and its whole length (m); without a length, the statuses' sum. */
    public void setData(List<AMapTrafficStatus> list, int routeLength) {
        statuses = list == null ? Collections.<AMapTrafficStatus>emptyList() : list;
        int total = 0;
        for (AMapTrafficStatus status : statuses) {
            total += Math.max(0, status.getLength());
        }
        totalLength = routeLength > 0 ? routeLength : total;
    }

    public void setCarView(ImageView view) {
        carView = view;
    }

    /** The distance still to go (m). */
    public void setCursorPos(int pos) {
        cursorPos = Math.max(0, Math.min(pos, totalLength));
        if (carView != null && totalLength > 0) {
            carView.setTranslationY(getTop() + cursorY() - carView.getTop() - carView.getHeight() / 2f);
        }
    }

    /** The bar's y of the cursor: the bottom at the start of the route, the top at its end. */
    float cursorY() {
        return totalLength <= 0 ? getHeight() : getHeight() * (float) cursorPos / totalLength;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (totalLength <= 0) {
            return;
        }
        float bottom = getHeight();
        int sum = 0;
        for (AMapTrafficStatus status : statuses) {
            sum += Math.max(0, status.getLength());
        }
        for (AMapTrafficStatus status : statuses) {
            float top = bottom - getHeight() * (float) Math.max(0, status.getLength()) / Math.max(sum, 1);
            int s = status.getStatus();
            paint.setColor(s >= 0 && s < STATUS_COLORS.length ? STATUS_COLORS[s] : STATUS_COLORS[0]);
            canvas.drawRect(0, top, getWidth(), bottom, paint);
            bottom = top;
        }
        paint.setColor(PASSED_COLOR);
        canvas.drawRect(0, cursorY(), getWidth(), getHeight(), paint);
    }
}
