/*
 * Runs one remote task query in a coroutine and turns the outcome into hook calls. A response
 * counts as useful only when it succeeded and carries a non-empty unionTaskGroup. In that case the
 * entity goes, on the main thread, to the subclass's fetchData, and the value is wrapped in a
 * SuccessResult for onResult. Failed responses and thrown errors are sent to the tracker and to
 * the listener. onRequestEnd follows every attempt, and cancel stops the coroutines that are still
 * running.
 */
package com.cytavel.taskcenter.loader

import android.os.Handler
import android.os.Looper
import androidx.annotation.CallSuper
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.taskcenter.ext.logInfo
import com.cytavel.taskcenter.reports.HBTaskTracker
import com.cytavel.taskcenter.service.api.ServiceFactory
import com.cytavel.taskcenter.service.executeTaskCall
import com.cytavel.taskcenter.service.request.HBTaskRequest
import com.cytavel.taskcenter.service.response.HBTaskEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * <p>
 * 信息请求器的基本抽象，基于kotlin协程实现
 */
abstract class TaskRequester<T>(private val reqInfo: HBTaskRequest, private val onLoaderListener: IOnLoaderListener? = null) {

    /**
     * Built from the same request, so failure reports carry that request's details.
     */
    private val tracker = HBTaskTracker(reqInfo)

    /**
     * 协程辅助类，cancel 时释放协程
     */
    private val coroutineSupport: CoroutineSupport = CoroutineSupport()

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 请求远端信息，同时更新自己的请求响应
     */
    @Suppress("TooGenericExceptionCaught")
    fun request() {
        // Runs on the caller's thread before the coroutine starts.
        onRequestStart(reqInfo)
        coroutineSupport.launch {
            try {
                // 请求接口

                val response = ServiceFactory.taskService().queryTask(reqInfo).executeTaskCall(action = reqInfo.action)
                // 检查接口是否返回成功，而且检查数据是否有任务组件的数据
                if (response.isSuccess && response.data != null && !response.data.unionTaskGroup.isNullOrEmpty()) {
                    // Attaches the originating request to the entity before subclasses see it.
                    response.data.reqInfo = reqInfo
                    // Switches to the main dispatcher only when not already on the main looper, so
                    // fetchData and onResult always run on the main thread.
                    if (Looper.getMainLooper() != Looper.myLooper()) {
                        withContext(Dispatchers.Main) {
                            // 在主线程处理请求成功的数据
                            onRequestSuccess(response.data)
                        }

                    } else {
                        // 处理请求成功的数据
                        onRequestSuccess(response.data)
                    }

                } else {
                    // Only a successful but empty response is logged; real failures are reported
                    // to the tracker and listener alone.
                    if (response.isSuccess) {
                        logInfo("任务组件没有数据返回!!")
                    }
                    onRequestFailed(code = response.code, msg = response.msg)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // Cancellation from cancel() is not treated as an error. Exceptions thrown inside
                // fetchData or onResult are caught here too and reported through onRequestError.
                if (e !is CancellationException) {
                    onRequestError(e)
                }
            } finally {
                // In finally, so onLoadEnd follows success, failure, error and cancellation alike.
                onRequestEnd()
            }
        }
    }

    @CallSuper
    protected open fun onRequestStart(reqInfo: HBTaskRequest) {

    }

    @CallSuper
    protected open fun onRequestError(e: Throwable) {
        tracker.trackError(e)
        // Thrown errors use code -101, and the message passed on is null when the exception has
        // none.
        onLoaderListener?.onLoadFailed(-101, e.message)
    }

    @CallSuper
    protected open fun onRequestFailed(code: Int, msg: String?) {
        tracker.trackFailed(code, msg)
        onLoaderListener?.onLoadFailed(code, msg)
    }

    /**
     * 根据接口返回的任务组件数据获取结果，由子类实现
     * @param taskEntity 接口返回的任务组件数据
     */
    abstract suspend fun fetchData(taskEntity: HBTaskEntity): T

    /**
     * 接口请求成功且有任务组件数据时回调，
     * 通过 [fetchData] 获取结果后交给 [onResult]
     */
    @CallSuper
    protected open suspend fun onRequestSuccess(taskEntity: HBTaskEntity) {
        // Suspends inside the main-thread context chosen above until the subclass returns its
        // value.
        val result = fetchData(taskEntity)
        onResult(SuccessResult<T>().apply {
            entity = taskEntity
            this.result = result
        })
    }

    @CallSuper
    protected open fun onResult(result: SuccessResult<T>) {

    }

    @CallSuper
    protected open fun onRequestEnd() {
        onLoaderListener?.onLoadEnd()
    }

    fun cancel() {
        // Cancels the coroutines started through coroutineSupport, which still lets the finally
        // block call onRequestEnd.
        coroutineSupport.cancel()
    }
}
