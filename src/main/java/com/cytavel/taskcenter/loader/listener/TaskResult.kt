package com.cytavel.taskcenter.loader.listener

import android.content.Context
import android.view.View
import com.cytavel.taskcenter.loader.model.TaskResultBean
import com.cytavel.taskcenter.reports.HBTaskTracker
import com.cytavel.taskcenter.service.request.HBTaskRequest

interface IMedia {
    fun getMediaView(): View
    suspend fun loadMediaSuspend(): Int
    fun updateResultAdapter(adapter: IResultAdapter)
}

interface IResultAdapter {
    fun getResultBean(): TaskResultBean
    fun handleClick(context: Context, url: String)
    fun notifyShow()
    fun notifyReject(code: Int, message: String?)
}

/** Opens task links through the router and reports when the task is shown or turned away. */
abstract class BaseResultAdapter : IResultAdapter {
    private val tracker by lazy { HBTaskTracker(HBTaskRequest(getResultBean().params)) }

    override fun handleClick(context: Context, url: String) {
        com.cytavel.router.HelloRouter.navigate(context, url)
    }

    override fun notifyShow() = tracker.trackExpose()

    override fun notifyReject(code: Int, message: String?) = tracker.trackError(code, message)
}

/** One task query's answer: its data adapter, the media that shows it, and the tracker that reports on it. */
open class TaskResult(private var adapter: IResultAdapter) {

    var tracker: HBTaskTracker = HBTaskTracker(HBTaskRequest(adapter.getResultBean().params).apply {
        setComponentType(adapter.getResultBean().componentType.value)
    })
        private set

    open fun obtainMedia(context: Context): IMedia? = null

    fun getMedia(context: Context): IMedia? = obtainMedia(context)

    fun getResultAdapter(): IResultAdapter = adapter

    open fun updateResultAdapter(adapter: IResultAdapter) {
        this.adapter = adapter
    }

    fun updateTracker(tracker: HBTaskTracker) {
        this.tracker = tracker
    }
}
