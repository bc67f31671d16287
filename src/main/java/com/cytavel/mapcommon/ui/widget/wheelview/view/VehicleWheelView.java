/*
 * A vertical picker that keeps its position as initPosition plus a pixel offset totalScrollY,
 * where one item is getItemHeight pixels. Drags change totalScrollY directly. scrollBy runs an
 * InertiaTimerTask every 5 ms on a daemon Timer, and getHandler exposes messageHandler, a
 * main-looper handler for invalidate, settle and selected messages. Settling rounds totalScrollY
 * to whole items and then reports getCurrentItem to the listener. With loop on, indexes wrap
 * around the adapter; otherwise scrolling is held between the first and last item.
 */
package com.cytavel.mapcommon.ui.widget.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cytavel.mapcommon.ui.widget.wheelview.adapter.WheelAdapter;
import com.cytavel.mapcommon.ui.widget.wheelview.interfaces.IPickerViewData;
import com.cytavel.mapcommon.ui.widget.wheelview.listener.LoopViewGestureListener;
import com.cytavel.mapcommon.ui.widget.wheelview.listener.OnItemSelectedListener;
import com.cytavel.mapcommon.ui.widget.wheelview.timer.InertiaTimerTask;

import java.util.Timer;

/**
 * Vertical picker wheel: items scroll past a centre band, a fling runs through InertiaTimerTask,
 * and the item that settles in the band is reported to the OnItemSelectedListener.
 */
public class VehicleWheelView extends View {

    public enum DividerType { FILL, WRAP }

    /**
     * What codes for messageHandler: redraw, snap to the nearest item, report the selected item.
     */
    private static final int MSG_INVALIDATE = 1000;
    private static final int MSG_SETTLE = 2000;
    private static final int MSG_SELECTED = 3000;

    /**
     * Bound to the main looper, so messages sent from any thread run on the UI thread.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_SETTLE:
                    settle();
                    break;
                case MSG_SELECTED:
                    // Reads the current item when the message is handled, not when it was sent.
                    if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(getCurrentItem());
                    break;
            }
        }
    };
    private final GestureDetector gestureDetector;
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * At most one fling timer exists; scrollBy and cancelFuture cancel the previous one.
     */
    private Timer timer;
    private boolean loop = true;
    private boolean alphaGradient;
    private float lineSpacingMultiplier = 1.6f;
    private int itemsVisibleCount = 7;
    private DividerType dividerType = DividerType.FILL;
    /**
     * Pixel offset from initPosition: positive values move toward later items.
     */
    private int totalScrollY;
    private int initPosition;
    /**
     * Raw screen Y of the previous move, kept in whole pixels of travel.
     */
    private float lastY;

    public VehicleWheelView(Context context) {
        this(context, null);
    }

    public VehicleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new LoopViewGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        outPaint.setColor(Color.parseColor("#FFA8A8A8"));
        centerPaint.setColor(Color.parseColor("#FF2A2A2A"));
        dividerPaint.setColor(Color.parseColor("#FFD5D5D5"));
        outPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(15f);
        setCenterTextSize(15f);
    }

    private float sp(float size) {
        return size * getResources().getDisplayMetrics().scaledDensity;
    }

    public void setCyclic(boolean cyclic) { loop = cyclic; }
    public void setLineSpacingMultiplier(float multiplier) { lineSpacingMultiplier = multiplier; requestLayout(); }
    public void setTextSize(float size) { outPaint.setTextSize(sp(size)); requestLayout(); }
    public void setCenterTextSize(float size) { centerPaint.setTextSize(sp(size)); requestLayout(); }
    public void setTextStyleCenter(Typeface typeface) { centerPaint.setTypeface(typeface); invalidate(); }
    public void setTextColorCenter(int color) { centerPaint.setColor(color); invalidate(); }
    public void setDividerColor(int color) { dividerPaint.setColor(color); invalidate(); }
    public void setDividerType(DividerType type) { dividerType = type; invalidate(); }
    public void setAlphaGradient(boolean gradient) { alphaGradient = gradient; invalidate(); }

    /** An even count gets one more row, so one row always sits in the centre band. */
    public void setItemsVisibleCount(int count) {
        itemsVisibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) { onItemSelectedListener = listener; }

    public void setCurrentItem(int position) {
        cancelFuture();
        initPosition = position;
        // Cancels any fling and clears the offset, so the given item sits in the centre band. The
        // listener is not called.
        totalScrollY = 0;
        invalidate();
    }

    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) return 0;
        // Float division, then Math.round, which rounds half up. Example: 5 items, initPosition 3,
        // item height 40, totalScrollY 100 gives 3 + 3 = 6. With loop on that wraps to 1;
        // otherwise it is clamped to 4. totalScrollY -100 rounds -2.5 to -2, giving 1.
        int index = initPosition + Math.round(totalScrollY / getItemHeight());
        return loop ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    @Override
    public Handler getHandler() { return messageHandler; }

    public boolean isLoop() { return loop; }
    public int getTotalScrollY() { return totalScrollY; }
    public void setTotalScrollY(int totalScrollY) { this.totalScrollY = totalScrollY; }
    public int getInitPosition() { return initPosition; }
    public int getItemsCount() { return adapter == null ? 0 : adapter.getItemsCount(); }

    public float getItemHeight() {
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // Example: 15 sp at scaled density 2 gives a text size of 30 px. The larger of that and
        // the font height, times 1.6, is at least 48 px.
        return Math.max(centerPaint.getTextSize(), fm.descent - fm.ascent) * lineSpacingMultiplier;
    }

    /** Starts a fling at the given vertical speed (px/s); a positive speed moves toward earlier items. */
    public void scrollBy(float velocityY) {
        cancelFuture();
        // A daemon timer does not keep the process alive. The task starts at once and repeats
        // every 5 ms.
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new InertiaTimerTask(this, velocityY), 0, 5);
    }

    public void cancelFuture() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void settle() {
        float itemHeight = getItemHeight();
        int steps = Math.round(totalScrollY / itemHeight);
        if (!loop) steps = Math.max(-initPosition, Math.min(getItemsCount() - 1 - initPosition, steps));
        // Example: item height 40 and totalScrollY 70 gives 1.75, which rounds to 2 steps and 80
        // px. Without loop, steps are clamped so the item stays within 0 to count−1.
        totalScrollY = (int) (steps * itemHeight);
        invalidate();
        // Sent after every settle, even when the item did not change.
        messageHandler.sendEmptyMessage(MSG_SELECTED);
    }

    private String textOf(Object item) {
        // Picker data supplies its own text; null shows nothing, and anything else uses toString.
        if (item instanceof IPickerViewData) return ((IPickerViewData) item).getPickerViewText();
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for itemsVisibleCount rows, resolved against the parent's spec; the width
        // follows the spec.
        int height = (int) (getItemHeight() * itemsVisibleCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float itemHeight = getItemHeight();
        // The centre band is one item high in the middle of the view, and the two dividers mark
        // its edges.
        float centerTop = (getHeight() - itemHeight) / 2f;
        float centerBottom = centerTop + itemHeight;
        float left = 0f;
        float right = getWidth();
        if (dividerType == DividerType.WRAP && count > 0) {
            // WRAP shortens the dividers to the centre item's text width plus half an item height
            // on each side.
            float half = centerPaint.measureText(textOf(adapter.getItem(getCurrentItem()))) / 2f + itemHeight / 2f;
            left = getWidth() / 2f - half;
            right = getWidth() / 2f + half;
        }
        canvas.drawLine(left, centerTop, right, centerTop, dividerPaint);
        canvas.drawLine(left, centerBottom, right, centerBottom, dividerPaint);
        // The dividers are drawn even when there are no items.
        if (count == 0) return;
        // floor keeps the offset within [0, itemHeight) for negative scrolls too. Example:
        // totalScrollY -10 and height 40 give firstStep -1 and offset 30.
        int firstStep = (int) Math.floor(totalScrollY / itemHeight);
        float offset = totalScrollY - firstStep * itemHeight;
        int half = itemsVisibleCount / 2;
        // One extra row above and below, so items sliding in at the edges are drawn as well.
        for (int row = -half - 1; row <= half + 1; row++) {
            int index = initPosition + firstStep + row;
            if (loop) index = ((index % count) + count) % count;
            else if (index < 0 || index >= count) continue;
            float top = centerTop + row * itemHeight - offset;
            float distance = Math.abs(top - centerTop) / itemHeight;
            // A row uses the centre paint while its top lies within half an item of the band.
            boolean inCenter = distance < 0.5f;
            Paint paint = inCenter ? centerPaint : outPaint;
            // With the gradient, alpha falls linearly with distance. Example: 7 visible rows (half
            // 3) give a row two items away 255 × (1 − 2/4) = 127.
            int alpha = alphaGradient ? (int) (255 * Math.max(0f, 1f - distance / (half + 1))) : 255;
            paint.setAlpha(alpha);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = top + itemHeight / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(textOf(adapter.getItem(index)), getWidth() / 2f, baseline, paint);
        }
        // The paints are fields, so the last row's alpha would otherwise stay on them.
        centerPaint.setAlpha(255);
        outPaint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the gesture detector consumes skip the code below, so an ACTION_UP it consumes
        // sends no settle message.
        if (gestureDetector.onTouchEvent(event)) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is positive when the finger moves up, which scrolls toward later items. lastY
                // moves by the whole-pixel part only, so the fraction carries to the next move.
                float dy = lastY - event.getRawY();
                lastY -= (int) dy;
                totalScrollY += (int) dy;
                if (!loop) {
                    float itemHeight = getItemHeight();
                    float top = -initPosition * itemHeight;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
                    // Without loop, the offset stays where the current item is 0 to count−1.
                    // Example: 5 items, initPosition 2 and height 40 allow -80 to 80.
                    totalScrollY = (int) Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                break;
            default:
                // Every other action, such as ACTION_UP or ACTION_CANCEL, snaps to the nearest
                // item and then reports it.
                messageHandler.sendEmptyMessage(MSG_SETTLE);
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the fling timer when the view leaves the window, so its task no longer runs for a
        // detached view.
        cancelFuture();
        super.onDetachedFromWindow();
    }
}
