/*
 * Supplies a coroutine scope built from a chosen dispatcher and one supervisor job, optionally
 * under a parent job, so a failing child does not cancel its siblings.
 */
package com.cytavel.vehiclelocation.utils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

/**
 * @desc 自定义协程作用域
 *
 */
class VehicleCoroutineSupport constructor(val dispatcher: CoroutineDispatcher = Dispatchers.Default, parent: Job? = null) : CoroutineScope {

    private val job = SupervisorJob(parent)

    fun cancel(){
        job.cancel()
    }

    fun cancelJob(){
        // Cancels only the children, so the scope can still launch new coroutines afterwards.
        job.cancelChildren()
    }

    override val coroutineContext: CoroutineContext
        get() = dispatcher + job
}
