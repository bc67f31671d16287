/*
 * Callbacks of a task card load: onLoadSuccess brings the TaskResult, while failure and end come
 * from IOnLoaderListener.
 */
package com.cytavel.taskcenter.loader.container.listener

import com.cytavel.taskcenter.loader.IOnLoaderListener
import com.cytavel.taskcenter.loader.listener.TaskResult

interface IContainerLoaderListener : IOnLoaderListener {
    fun onLoadSuccess(result: TaskResult)

    /**
     * Has empty bodies, so a caller overrides only the callbacks it needs.
     */
    open class ContainerLoaderListenerWrapper : IContainerLoaderListener {
        override fun onLoadSuccess(result: TaskResult) {}
        override fun onLoadFailed(code: Int, message: String?) {}
        override fun onLoadEnd() {}
    }
}

interface IOnContainerListener {
    fun onSuccess()
    fun onFailed(code: Int, message: String?)
}
