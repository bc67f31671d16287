/*
 * Repeats an action on a coroutine scope, pausing between runs for a fixed interval or for one
 * read again from a provider on each pass. start replaces any active loop job, and each pass runs
 * the suspend action if set, otherwise the plain action. stop cancels only the loop, while release
 * cancels the whole scope.
 */
package com.cytavel.vehiclelocation.utils

import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * @desc 定时器
 *
 */
class VehicleTimer(
    private val interval: Long = 0,
    private val scope: CoroutineScope = CoroutineSupport(),
    private var action:(()->Unit)? = null
) {
    private var job: Job? = null
    private var intervalProvider: (() -> Long)? = null
    private var suspendAction: (suspend () -> Unit)? = null

    fun setIntervalProvider(block: () -> Long) {
        intervalProvider = block
    }

    fun setSuspendAction(block: suspend () -> Unit) {
        suspendAction = block
    }

    fun setAction(block: () -> Unit) {
        this.action = block
    }

    private fun resolveInterval(): Long {
        // A provider result of zero or less, or no provider at all, falls back to the constructor
        // interval; for example, provider 0 with interval 1000 gives 1000.
        return intervalProvider?.invoke()?.takeIf { it > 0 } ?: interval
    }

    fun start(firstInvokeDelay: Boolean = false) {
        if (job?.isActive == true) {
            job?.cancel()
        }
        job = scope.launch {
            // 延迟后执行
            if (firstInvokeDelay) {
                val delayInterval = resolveInterval()
                if (delayInterval > 0)
                    delay(delayInterval)
            }
            // 循环执行（挂起版本优先，否则使用同步版本）
            while (true) {
                suspendAction?.invoke() ?: action?.invoke()
                val currentInterval = resolveInterval()
                // With no positive interval from either source, the action runs once and the loop
                // ends.
                if (currentInterval <= 0) {
                    break
                }
                delay(currentInterval)
            }
        }
    }

    fun isRunning(): Boolean {
        return job?.isActive == true
    }

    fun restart() {
        start(true)
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    fun release() {
        if (scope is CoroutineSupport) {
            scope.cancel()
        } else {
            try {
                // CoroutineScope.cancel throws IllegalStateException when the scope's context has
                // no Job, so the exception is caught and printed instead.
                scope.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        job = null
    }
}
