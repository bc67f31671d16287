package com.cytavel.fmap.protocol.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** One background thread shared by the asynchronous map drawing, so draw commands run in order. */
class SingleExecutorUtil private constructor() {

    private val executor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor { r -> Thread(r, "fmap-draw").apply { isDaemon = true } }
    }

    fun getSingle(): ExecutorService = executor

    companion object {
        private val INSTANCE by lazy { SingleExecutorUtil() }

        @JvmStatic
        fun getInstance(): SingleExecutorUtil = INSTANCE
    }
}
