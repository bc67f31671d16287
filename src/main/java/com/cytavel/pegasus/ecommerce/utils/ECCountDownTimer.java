package com.cytavel.pegasus.ecommerce.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with callbacks of time left to finish.
 * The finish can be triggered early through a threshold.
 */
public abstract class ECCountDownTimer {

    /**
     * Total duration of the countdown in millis.
     */
    private long mMillisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private long mCountdownInterval;

    private boolean mCancelled = false;

    private long mFinishThreshold = 0;

    private long mStopTimeInFuture;

    /**
     * @param millisInFuture The number of millis in the future from the call
     *                       to {@link #start()} until the finish is called
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     * @param finishThreshold Remaining millis at or below which the countdown finishes.
     */
    public ECCountDownTimer(long millisInFuture, long countDownInterval , long finishThreshold) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        // A negative threshold is clamped to 0, so finishing then waits until no time remains.
        mFinishThreshold = finishThreshold <= 0 ? 0 : finishThreshold;
    }

    /**
     * Cancel the countdown.
     */
    public synchronized final void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG_TICK);
    }

    /**
     * Start the countdown.
     */
    public synchronized final ECCountDownTimer start() {
        mCancelled = false;
        // An already-due countdown calls onFinish synchronously on the caller's thread, with no
        // onTick.
        if (mMillisInFuture <= mFinishThreshold) {
            onFinish();
            return this;
        }
        // elapsedRealtime is monotonic, so wall-clock changes do not shift the finish time.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TICK));
        return this;
    }


    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The remaining millis until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    private static final int MSG_TICK = 1;
    /**
     * Bound to the constructing thread's Looper, so ticks run there and that thread needs a
     * Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This shares the lock with cancel and start, so a tick already being dispatched still
            // sees a cancel.
            synchronized (ECCountDownTimer.this) {
                if (mCancelled) {
                    return;
                }
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                // onFinish fires once; no further tick is scheduled.
                if (millisLeft <= mFinishThreshold) {
                    onFinish();
                } else {
                    final long sendTime = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // On the last partial interval, 300 ms left with a 50 ms onTick gives a 250 ms
                    // delay.
                    final long delay;
                    // take into account user's onTick taking time to execute
                    final long consumeTime = SystemClock.elapsedRealtime() - sendTime;
                    // special case: user's onTick took more than interval to complete, skip to next interval
                    if (millisLeft < mCountdownInterval) {
                        // just delay until done
                        delay = Math.max(millisLeft - consumeTime, 0);
                    } else {
                        // Skips whole missed intervals to stay aligned, so interval 1000 with a
                        // 2500 ms onTick gives -1500, then 500. This needs a positive interval, or
                        // the loop never ends.
                        long gap = mCountdownInterval - consumeTime;
                        while (gap < 0) {
                            gap += mCountdownInterval;
                        }
                        delay = gap;
                    }

                    sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                }
            }
        }
    };
}
