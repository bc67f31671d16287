/*
 * Builds one thread pool when the class loads. Every caller of getExecutor shares that pool and
 * its queue.
 */
package app.cytavel.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The app's shared pool for background work started during launch and from the home page. */
public final class DispatcherExecutor {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core and maximum size are equal and fall between 2 and 4. With 8 CPUs the size is min(7, 4)
     * = 4, and with 2 CPUs it is max(2, 1) = 2. Because the queue has no bound, extra tasks wait
     * in it rather than adding threads.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(Math.max(2, Math.min(CPU_COUNT - 1, 4)),
            Math.max(2, Math.min(CPU_COUNT - 1, 4)), 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    static {
        // Idle core threads end after the 30 s keep-alive, so an unused pool holds no threads.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private DispatcherExecutor() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
