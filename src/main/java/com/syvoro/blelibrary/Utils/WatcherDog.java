/*
 * Provides a restartable one-shot timeout: startWatch schedules one TimerTask on a new Timer that
 * calls timeout() after the given delay, and stopWatch cancels it. Starting again first cancels
 * any pending timer, so only the latest one can fire. The callback is held through a
 * SoftReference, so once it has been garbage-collected the task fires without calling anything.
 */
package com.syvoro.blelibrary.Utils;

import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 看门狗,会开启一个一次性定时器,到时后回调timeout,需要超时控制的都可以使用它,调用startWatch启动,调用stopWatch停止
 */
public class WatcherDog {

    private SoftReference<TimeoutCallback> callback;
    private Timer watchDogTimer;

    public interface TimeoutCallback {
        public void timeout();
    }

    public WatcherDog(TimeoutCallback callback) {
        this.callback = new SoftReference<>(callback);
    }

    /**
     * 开始看门狗
     *
     * @param timeoutTime 超时时长单位:毫秒(Millisecond)
     */
    public synchronized void startWatch(long timeoutTime) {
        if (watchDogTimer != null) {
            stopWatch();
        }
        final Timer timer = new Timer();
        watchDogTimer = timer;
        watchDogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (callback != null && callback.get() != null) {
                    callback.get().timeout();
                }
                // Clears the field only if it still holds this run's timer, so a timer started
                // from inside the callback is kept.
                synchronized (WatcherDog.this) {
                    if (watchDogTimer == timer) {
                        watchDogTimer = null;
                    }
                }
                // Cancelling from inside its own task is allowed and lets the timer's background
                // thread end after this run.
                timer.cancel();
            }
        }, timeoutTime);
    }

    /**
     * 停止看门狗
     */
    public synchronized void stopWatch() {
        if (watchDogTimer != null) {
            watchDogTimer.cancel();
            watchDogTimer = null;
        }
    }
}
