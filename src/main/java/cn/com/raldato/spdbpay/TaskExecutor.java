/*
 * Shares one instance that runs background work on a single thread, so tasks execute one at a time
 * in submission order. It also posts callbacks to the main looper.
 */
package cn.com.raldato.spdbpay;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a single background thread or posts them to the main thread.
 */
class TaskExecutor {
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
    }

    /**
     * The holder is initialised on the first getInstance call, making creation lazy and
     * thread-safe through class loading.
     */
    private static class Holder {
        private static final TaskExecutor INSTANCE = new TaskExecutor();
    }

    static TaskExecutor getInstance() {
        return Holder.INSTANCE;
    }

    void executeAsync(Runnable task) {
        executor.execute(task);
    }

    void postToMain(Runnable task) {
        mainHandler.post(task);
    }
}
