/*
 * An immutable pair of executor and concurrency cap that ActionQueueManager reads. It is built
 * through the builder, whose defaults are a single-thread executor and one action at a time.
 */
package com.cytavel.actionqueue;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Where queued actions run, and how many at a time. */
public class ActionRunnerConfig {

    /**
     * Package-private, so ActionQueueManager reads the fields directly.
     */
    final Executor executor;
    final int threadCount;

    private ActionRunnerConfig(Builder builder) {
        executor = builder.executor;
        threadCount = builder.threadCount;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Executor executor = Executors.newSingleThreadExecutor();
        private int threadCount = 1;

        public Builder executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        /**
         * ActionQueueManager's drain loop treats 0 or a negative count as 1.
         */
        public Builder threadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public ActionRunnerConfig build() {
            return new ActionRunnerConfig(this);
        }
    }
}
