package com.cytavel.thread.pool

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The app's pool for blocking I/O work: threads are made as needed and reused. */
class HelloIOThreadExecutor private constructor() : Executor {

    private val pool = Executors.newCachedThreadPool { Thread(it, "hello-io").apply { isDaemon = true } }

    override fun execute(command: Runnable) = pool.execute(command)

    companion object {
        private val instance = HelloIOThreadExecutor()

        fun getInstance(): HelloIOThreadExecutor = instance
    }
}
