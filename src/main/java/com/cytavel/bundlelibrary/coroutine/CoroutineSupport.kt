package com.cytavel.bundlelibrary.coroutine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

/**
 * The coroutine scope a page, view or helper owns: work runs on [dispatcher] (the main thread
 * unless told otherwise), a failing child does not cancel its siblings, and [cancel] ends the
 * work at the owner's end; [start] opens the scope again afterwards.
 */
open class CoroutineSupport @JvmOverloads constructor(
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main
) : CoroutineScope {

    @Volatile
    private var job: Job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = dispatcher + job

    /** Cancels the running work and the scope: later launches do not run until [start]. */
    fun cancel() {
        job.cancel()
    }

    /** Cancels the running work only; the scope stays open. */
    fun cancelChildren() {
        job.cancelChildren()
    }

    fun cancelJob() = cancelChildren()

    /** Opens the scope again after [cancel]; an open scope is left as it is. */
    fun start() {
        if (!job.isActive) {
            job = SupervisorJob()
        }
    }

    fun destroy() = cancel()

    fun release() = cancel()

    fun onDestroy() = cancel()

    fun onViewDestroyed() = cancel()

    fun onDismiss() = cancel()

    fun onDialogDismissed() = cancel()
}
