package com.cytavel.actionqueue;

import java.util.PriorityQueue;
import java.util.concurrent.Executor;

/**
 * Holds the actions that wait for the home page: they run, highest priority first and at most
 * {@code threadCount} at a time, once {@link #trigger()} has been called; actions added later run at once.
 */
public final class ActionQueueManager {

    private static final ActionQueueManager INSTANCE = new ActionQueueManager();

    private final PriorityQueue<Action> queue = new PriorityQueue<>(11, (a, b) -> Integer.compare(b.priority, a.priority));
    private ActionRunnerConfig config = ActionRunnerConfig.newBuilder().build();
    private boolean triggered;
    private int running;

    private ActionQueueManager() {
    }

    public static ActionQueueManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setRunnerConfig(ActionRunnerConfig config) {
        this.config = config;
    }

    public synchronized void addAction(Action action) {
        queue.add(action);
        drain();
    }

    /** Releases the queued actions; called when the home page has finished loading. */
    public synchronized void trigger() {
        triggered = true;
        drain();
    }

    private void drain() {
        if (!triggered) {
            return;
        }
        Executor executor = config.executor;
        while (running < Math.max(1, config.threadCount) && !queue.isEmpty()) {
            final Action action = queue.poll();
            running++;
            executor.execute(() -> {
                try {
                    action.runnable.run();
                } finally {
                    synchronized (ActionQueueManager.this) {
                        running--;
                        drain();
                    }
                }
            });
        }
    }
}
