/*
 * Spreads deferred start-up tasks over the idle moments of the main thread. start registers one
 * IdleHandler, and each idle call polls and runs a single task. The handler stays registered while
 * tasks remain.
 */
package com.cytavel.startup.util;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import com.cytavel.startup.task.Task;

import java.util.LinkedList;
import java.util.Queue;

/** Runs its tasks on the main thread one at a time, whenever the main thread's queue falls idle. */
public class DelayInitDispatcher {

    private final Context context;
    private final Queue<Task> tasks = new LinkedList<>();

    private final MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            Task task = tasks.poll();
            if (task != null) {
                long start = System.currentTimeMillis();
                // Each task gets the dispatcher's context just before it runs, replacing whatever
                // application it picked up when it was constructed.
                task.setContext(context);
                task.run();
                TaskUbtList.getInstance().addTaskUbt(task.getClass().getSimpleName(),
                        String.valueOf(System.currentTimeMillis() - start), TaskUbtBean.TASK_PHASE_APP_START, "idle");
            }
            // Returning false removes the handler, so tasks added after the queue has emptied do
            // not run unless start is called again.
            return !tasks.isEmpty();
        }
    };

    public DelayInitDispatcher(Context context) {
        this.context = context;
    }

    public DelayInitDispatcher addTask(Task task) {
        tasks.add(task);
        return this;
    }

    public void start() {
        Looper.getMainLooper().getQueue().addIdleHandler(idleHandler);
    }
}
