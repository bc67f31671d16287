/*
 * Sends fling gestures to a VehicleWheelView so the wheel keeps scrolling after a swipe, and
 * leaves every other gesture to SimpleOnGestureListener's defaults.
 */
package com.cytavel.mapcommon.ui.widget.wheelview.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cytavel.mapcommon.ui.widget.wheelview.view.VehicleWheelView;

public final class LoopViewGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final VehicleWheelView wheelView;

    public LoopViewGestureListener(VehicleWheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the vertical velocity is used, since the wheel scrolls up and down, and returning
        // true marks the fling as handled.
        wheelView.scrollBy(velocityY);
        return true;
    }
}
