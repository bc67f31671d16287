/*
 * Requests a dialog-type task and, on success, builds an InsertTaskImpl and calls its process().
 * start() refuses to send a request while one is pending or while the previous dialog reports that
 * it is showing; in those cases it logs and tracks an error instead. Otherwise it cancels any old
 * requester and starts a new one. The requesting flag is shared between start() and the
 * requester's callbacks and is cleared on result, failure or error. cancel(), which onDestroy also
 * runs, stops the requester and clears the listener.
 */
package com.cytavel.taskcenter.loader.insert

import android.content.Context

import com.cytavel.taskcenter.TaskParams
import com.cytavel.taskcenter.ext.ComponentType
import com.cytavel.taskcenter.ext.log
import com.cytavel.taskcenter.loader.BaseTaskLoader
import com.cytavel.taskcenter.loader.TaskRequester
import com.cytavel.taskcenter.loader.insert.listener.IInsertLoaderListener
import com.cytavel.taskcenter.loader.insert.widget.InsertTaskImpl
import com.cytavel.taskcenter.loader.SuccessResult
import com.cytavel.taskcenter.loader.listener.DSLResultAdapter
import com.cytavel.taskcenter.loader.listener.DSLTaskResult
import com.cytavel.taskcenter.loader.listener.TaskResult
import com.cytavel.taskcenter.reports.HBTaskTracker
import com.cytavel.taskcenter.service.request.HBTaskRequest
import com.cytavel.taskcenter.service.response.HBTaskEntity

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 弹框任务加载器
 */
class InsertTaskLoaderImpl(
    context: Context,
    private val params: TaskParams,
    private var listener: IInsertLoaderListener?
) : BaseTaskLoader(context), IInsertTaskLoader {

    private var requester: TaskRequester<TaskResult>? = null

    private var insertTask: InsertTaskImpl? = null

    private val componentType: ComponentType
        get() = ComponentType.DIALOG

    /**
     * True from onRequestStart until a result, a failure or an error. While set, start() refuses a second request.
     */
    private val requesting = AtomicBoolean(false)

    override fun cancel() {
        requester?.cancel()
        listener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    override fun start() {
        val request = HBTaskRequest(params).apply {
            setComponentType(componentType.value)
        }
        when {
            // Checked before the showing state, so a pending request reports -104 even when a
            // dialog is also visible.
            requesting.get() -> {
                "弹框组件正在发起请求，不允许发起第二次请求!".log()
                // The rejection is recorded on a fresh tracker built from the request that was
                // never sent.
                HBTaskTracker(request).trackError(-104, "请求太频繁")
            }
            insertTask?.isShowing() == true -> {
                "弹框组件正在展示，不允许发起第二次请求!".log()
                HBTaskTracker(request).trackError(-105, "任务弹框正在展示")
            }
            else -> {
                requester?.cancel()
                val loadListener = listener
                val newRequester = object : TaskRequester<TaskResult>(request, loadListener) {
                    override fun onRequestStart(reqInfo: HBTaskRequest) {
                        super.onRequestStart(reqInfo)
                        // The flag is set here rather than in start(), so it is raised only once
                        // the requester runs onRequestStart.
                        requesting.set(true)
                    }

                    override suspend fun fetchData(taskEntity: HBTaskEntity): TaskResult =
                        DSLTaskResult(DSLResultAdapter(taskEntity))

                    override fun onResult(result: SuccessResult<TaskResult>) {
                        super.onResult(result)
                        requesting.set(false)
                        // Without a context no dialog is built, although the flag has already been
                        // cleared.
                        val context = getContext() ?: return
                        insertTask = InsertTaskImpl(result.result!!, context).apply {
                            // The listener is read when the result arrives, so after cancel() the
                            // dialog gets no insert listener.
                            this@InsertTaskLoaderImpl.listener?.let { setOnInsertListener(it) }
                        }
                        insertTask?.process()
                    }

                    override fun onRequestFailed(code: Int, msg: String?) {
                        // Cleared before the base handling runs, so a start() triggered from that
                        // handling is not refused.
                        requesting.set(false)
                        super.onRequestFailed(code, msg)
                    }

                    override fun onRequestError(e: Throwable) {
                        requesting.set(false)
                        super.onRequestError(e)
                    }
                }
                // Assigned before request() so that a later cancel() reaches this requester even
                // if request() starts work at once.
                requester = newRequester
                newRequester.request()
            }
        }
    }
}
