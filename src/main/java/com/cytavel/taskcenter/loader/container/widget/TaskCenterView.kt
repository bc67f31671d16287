/*
 * Android frame layout that shows a task's media view and reports exposure. load() creates one
 * container loader through TaskCenter the first time and reuses it for later loads. The loader's
 * success callback feeds bindResult, which adds the media view inside a coroutine once the media
 * has loaded, then shows or hides the whole view. The IOnContainerListener in mOnContainerListener
 * is replaced on every load or bind call and receives the final success or failure.
 */
package com.cytavel.taskcenter.loader.container.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout

import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.easy.expose.ExposureFrameLayout
import com.cytavel.easy.expose.IExposureCallback
import com.cytavel.support.kotlin.extensions.setVisibility
import com.cytavel.taskcenter.TaskCenter
import com.cytavel.taskcenter.TaskParams
import com.cytavel.taskcenter.ext.Setting
import com.cytavel.taskcenter.ext.bindTaskID
import com.cytavel.taskcenter.loader.container.IContainerTaskLoader
import com.cytavel.taskcenter.loader.container.listener.IContainerLoaderListener
import com.cytavel.taskcenter.loader.container.listener.IOnContainerListener
import com.cytavel.taskcenter.loader.listener.TaskResult

import kotlinx.coroutines.launch

class TaskCenterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ExposureFrameLayout(context, attrs, defStyleAttr) {

    private var taskResult: TaskResult? = null
    private var loader: IContainerTaskLoader? = null
    private val support = CoroutineSupport()

    internal var mOnContainerListener: IOnContainerListener? = null

    fun bindResult(taskResult: TaskResult, listener: IOnContainerListener? = null) {
        Setting.setTaskTrace()
        // A new exposure callback is installed on every bind, tied to the incoming result rather
        // than the one the view keeps.
        setExposureCallback(
            ExposureCallbackImpl(
                taskResult
            )
        )
        mOnContainerListener = listener
        // The first result is kept for the view's lifetime. Later binds only refresh its tracker,
        // so the media always comes from the first result.
        if (this.taskResult != null) {
            this.taskResult?.updateTracker(taskResult.tracker)
        } else {
            this.taskResult = taskResult
        }
        this.taskResult!!.getMedia(context)?.run {
            val mediaView = getMediaView()
            support.launch {
                val loadResult = loadMediaSuspend()
                // Views are replaced only when the layout does not already hold exactly this media
                // view as its single child, so rebinding the same view skips the remove and
                // re-add.
                if (childCount != 1 || mediaView != getChildAt(0)) {
                    removeAllViews()
                    mediaView.bindTaskID()
                    addView(mediaView, lp)
                }
                // 0 means the media loaded successfully
                if (loadResult == 0) {
                    handleSuccess()
                    mOnContainerListener?.onSuccess()
                } else {
                    // The error is tracked on the incoming result's tracker, which may differ from
                    // the kept one.
                    taskResult.tracker.trackError(-102, "dsl load failed")
                    mOnContainerListener?.onFailed(
                        -102,
                        "dsl load failed"
                    )
                    handleFailed()
                }
            }
        }
    }

    fun load(params: TaskParams, listener: IOnContainerListener? = null) {
        mOnContainerListener = listener
        // The loader and its callbacks are created once. The callbacks read mOnContainerListener
        // when they fire, so the listener from the latest load call is the one notified.
        if (loader == null) {
            loader = TaskCenter.load(
                context, params,
                object : IContainerLoaderListener.ContainerLoaderListenerWrapper() {
                    override fun onLoadFailed(code: Int, message: String?) {
                        mOnContainerListener?.onFailed(code, message)
                        handleFailed()
                    }

                    override fun onLoadSuccess(result: TaskResult) {
                        bindResult(result, mOnContainerListener)
                    }

                })
        }
        loader?.load(params)
    }

    internal fun handleFailed() {
        setVisibility(false)
    }

    internal fun handleSuccess() {
        setVisibility(true)
    }

    internal val lp = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    ).apply {
        gravity = Gravity.CENTER_HORIZONTAL
    }

    class ExposureCallbackImpl(private val taskResult: TaskResult) : IExposureCallback {
        override fun show(exposeTime: Int) {
            taskResult.tracker.trackExpose()
        }
    }
}
