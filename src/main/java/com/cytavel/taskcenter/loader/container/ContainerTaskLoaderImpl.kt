/*
 * Loads a task for a view-type component. Each load() builds an HBTaskRequest from the params,
 * cancels any earlier requester and starts a new TaskRequester. That requester wraps the fetched
 * entity as a DSLTaskResult and passes it to the container listener's onLoadSuccess. start()
 * replays load with the stored params. cancel(), which onDestroy also runs, stops the requester
 * and drops the listener, so no later success reaches it.
 */
package com.cytavel.taskcenter.loader.container

import android.content.Context

import com.cytavel.taskcenter.TaskParams
import com.cytavel.taskcenter.ext.ComponentType
import com.cytavel.taskcenter.loader.BaseTaskLoader
import com.cytavel.taskcenter.loader.TaskRequester
import com.cytavel.taskcenter.loader.container.listener.IContainerLoaderListener
import com.cytavel.taskcenter.loader.SuccessResult
import com.cytavel.taskcenter.loader.listener.DSLResultAdapter
import com.cytavel.taskcenter.loader.listener.DSLTaskResult
import com.cytavel.taskcenter.loader.listener.TaskResult
import com.cytavel.taskcenter.service.request.HBTaskRequest
import com.cytavel.taskcenter.service.response.HBTaskEntity

class ContainerTaskLoaderImpl(
    context: Context,
    private var params: TaskParams,
    private var listener: IContainerLoaderListener?
) : BaseTaskLoader(context), IContainerTaskLoader {

    private var requester: TaskRequester<TaskResult>? = null

    private val componentType: ComponentType
        get() = ComponentType.VIEW

    override fun load(params: TaskParams) {
        // Stored so that a later start() reloads with the latest params rather than the
        // constructor's.
        this.params = params
        // Only one request stays live, so a new load replaces an earlier one that is still in
        // flight.
        requester?.cancel()
        val request = HBTaskRequest(params)
            .apply {
                setComponentType(componentType.value)
            }
        val loadListener = listener
        // onResult reads the listener field when it runs, so after cancel() clears it, late
        // results reach nobody.
        requester = object : TaskRequester<TaskResult>(request, loadListener) {
            override suspend fun fetchData(taskEntity: HBTaskEntity): TaskResult =
                DSLTaskResult(DSLResultAdapter(taskEntity))

            override fun onResult(result: SuccessResult<TaskResult>) {
                super.onResult(result)
                // result.result is asserted non-null here, so a null payload throws instead of
                // reaching the listener.
                this@ContainerTaskLoaderImpl.listener?.onLoadSuccess(result.result!!)
            }
        }
        requester?.request()
    }

    override fun cancel() {
        requester?.cancel()
        listener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    override fun start() {
        load(params)
    }
}
