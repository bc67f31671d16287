package com.cytavel.startup.task;

import android.app.Application;
import android.content.Context;

import java.util.List;

/**
 * One unit of start-up work. The dispatcher sets {@link #mContext} before {@link #run()}, runs the task once every
 * task named by {@link #dependsOn()} has finished, and waits for it in {@code await()} when {@link #needWait()}.
 */
public abstract class Task implements Runnable {

    /** The dispatcher's application, so that a task created and run outside the dispatcher has it too. */
    protected Application mContext = com.cytavel.startup.TaskDispatcher.getApplication();

    public void setContext(Context context) {
        mContext = (Application) context.getApplicationContext();
    }

    /** Tasks that must finish before this one starts; null or empty for none. */
    public List<Class<? extends Task>> dependsOn() {
        return null;
    }

    /** Whether {@code TaskDispatcher.await()} waits for this task. */
    public boolean needWait() {
        return false;
    }

    /** Whether this task runs on the thread that calls {@code TaskDispatcher.start()}. */
    public boolean runOnMainThread() {
        return false;
    }

    /** The pool that a task run outside the dispatcher is submitted to. */
    public java.util.concurrent.ExecutorService runOn() {
        return app.cytavel.executor.DispatcherExecutor.getExecutor();
    }
}
