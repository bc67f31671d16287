/*
 * Advances a wheel fling one step per run as a TimerTask. The first run clamps the starting
 * velocity to ±2000. Each run subtracts a hundredth of the velocity from the view's total scroll
 * and moves the speed 20 closer to zero. A non-looping wheel is pinned near its first or last
 * item. The view's handler gets message 1000 after each step, and gets 2000 after cancelFuture
 * once the speed is 20 or less.
 */
package com.cytavel.mapcommon.ui.widget.wheelview.timer;

import android.os.Handler;

import com.cytavel.mapcommon.ui.widget.wheelview.view.VehicleWheelView;

import java.util.TimerTask;

/**
 * Fling animation step for the wheel view: applies the current velocity to the scroll
 * offset, bounces off the ends when not looping, and decays the velocity each tick.
 */
public final class InertiaTimerTask extends TimerTask {
    private final VehicleWheelView mWheelView;
    private final float mFirstVelocityY;

    public InertiaTimerTask(VehicleWheelView wheelView, float velocityY) {
        super();
        mWheelView = wheelView;
        mFirstVelocityY = velocityY;
        mCurrentVelocityY = Integer.MAX_VALUE;
    }

    // Integer.MAX_VALUE marks that the initial velocity has not been applied yet
    private float mCurrentVelocityY;

    @Override
    public final void run() {
        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            if (Math.abs(mFirstVelocityY) > 2000F)
                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000F : -2000F;
            else
                mCurrentVelocityY = mFirstVelocityY;
        }
        Handler handler;
        if (Math.abs(mCurrentVelocityY) >= 0F && Math.abs(mCurrentVelocityY) <= 20F) {
            mWheelView.cancelFuture();
            handler = mWheelView.getHandler();
            handler.sendEmptyMessage(2000);
            return;
        }
        // Truncates toward zero, so 2000 moves 20 pixels, and speeds from 21 to 99 move nothing
        // while they decay.
        int dy = (int) (mCurrentVelocityY / 100F);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);
        if (!mWheelView.isLoop()) {
            float itemHeight = mWheelView.getItemHeight();
            float top = (-mWheelView.getInitPosition()) * itemHeight;
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
            // Within a quarter item of an end, the bound becomes the pre-step scroll (scroll +
            // dy), so the clamp below fires this tick and undoes the step.
            if (mWheelView.getTotalScrollY() - itemHeight * 0.25 < top)
                top = mWheelView.getTotalScrollY() + dy;
            else if (mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom)
                bottom = mWheelView.getTotalScrollY() + dy;
            if (mWheelView.getTotalScrollY() <= top) {
                // After the decay below this becomes 20, so the next run ends the fling.
                mCurrentVelocityY = 40F;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40F;
            }
        }
        if (mCurrentVelocityY < 0) {
            mCurrentVelocityY = mCurrentVelocityY + 20F;
        } else {
            mCurrentVelocityY = mCurrentVelocityY - 20F;
        }
        handler = mWheelView.getHandler();
        handler.sendEmptyMessage(1000);
    }
}
