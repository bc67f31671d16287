/*
 * Ties a loader to the lifecycle of its context when that context is a LifecycleOwner, forwarding
 * pause, resume, stop and destroy events to overridable hooks. The context is held only weakly, so
 * the loader does not keep it alive. The observer is registered on the main thread and is removed
 * again in onDestroy. A context that is not a LifecycleOwner only logs a warning and never
 * receives these events.
 */
package com.cytavel.taskcenter.loader

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.taskcenter.ext.logDebug
import com.cytavel.taskcenter.ext.logWarning
import java.lang.ref.WeakReference

/**
 * <p>
 * 基础加载组件抽象
 */
open class BaseTaskLoader(context: Context) : LifecycleObserver {

    /**
     * 加载器的context，弱引用存在，context被gc将不会执行任何回调
     */
    private val contextRef = WeakReference(context)
    /**
     * 事件是否在onDestroy状态之后，true时，意味着loader已经完全结束
     */
    private var destroyed = false

    /**
     * This runs during base-class construction, before any subclass property initializers.
     */
    init {

        val lifecycleOwner = this.getLifecycleOwner()
        if (lifecycleOwner == null) {
            logWarning("context 建议使用 lifecycleOwner")
        }

        lifecycleOwner?.let {
            // Lifecycle observers must be added on the main thread. When this is built on another
            // thread, registration is posted, so events that happen before the post runs are not
            // seen.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                it.lifecycle.addObserver(this)
            } else {
                // 在主线程注册生命周期观察者
                Handler(
                        Looper.getMainLooper()
                ).post { it.lifecycle.addObserver(this) }
            }
        }

    }

    /**
     * Returns null both when the context has been collected and when it does not implement
     * LifecycleOwner.
     */
    private fun getLifecycleOwner(): LifecycleOwner? {
        val context = this.getContext()
        return if (context is LifecycleOwner) {
            context
        } else {
            null
        }
    }


    /**
     * 当前持有的context
     *
     * @return 当前持有的context，可能为空
     */
    protected fun getContext(): Context? {
        return contextRef.get()
    }

    @CallSuper
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun innerDestroy() {
        // ON_DESTROY from the observed lifecycle arrives here and is passed to the overridable
        // hook.
        onDestroy()
    }

    /**
     * 加载组件被销毁时的回调
     */
    @CallSuper
    protected open fun onDestroy() {
        logDebug("onDestroy")
        // The flag is set before unregistering, so it reads true once destruction has started.
        destroyed = true
        // If the context has already been collected, no owner is found and the removal is skipped.
        getLifecycleOwner()?.lifecycle?.removeObserver(this)
    }

    @CallSuper
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun innerPause() {
        // ON_PAUSE, ON_RESUME and ON_STOP follow the same pattern: the annotated private method
        // only calls the open hook.
        onPause()
    }

    /**
     * 加载组件执行暂停回调
     */
    @CallSuper
    protected open fun onPause() {
        logDebug("onPause")

    }

    @CallSuper
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun innerResume() {
        onResume()
    }

    /**
     * 加载组件恢复回调
     */
    @CallSuper
    protected open fun onResume() {
        logDebug("onResume")
    }

    @CallSuper
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun innerStop() {
        onStop()
    }

    /**
     * 加载组件停止时的回调
     */
    @CallSuper
    protected open fun onStop() {
        logDebug("onStop")
    }
}
