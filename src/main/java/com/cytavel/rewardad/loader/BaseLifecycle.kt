/*
 * Ties a helper object to the lifecycle of its context when that context is a LifecycleOwner, such
 * as an activity. The constructor registers the instance as an observer. The private annotated
 * handlers pass resume, pause, stop and destroy on to open hooks that subclasses override, and the
 * destroy hook unregisters the observer. The context is held only weakly, so getContext can return
 * null once it has been collected.
 */
package com.cytavel.rewardad.loader

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.rewardad.ext.logDebug
import com.cytavel.rewardad.ext.logInfo
import java.lang.ref.WeakReference

open class BaseLifecycle(context: Context) : LifecycleObserver {

    /**
     * Held weakly so this object does not keep an activity alive, which means every reader must
     * handle null.
     */
    private val contextRef = WeakReference(context)

    private var destroyed = false

    init {
        val lifecycleOwner = findLifecycleOwner()
        if (null == lifecycleOwner) {
            logDebug("context 建议使用 lifecycleOwner")
        }
        lifecycleOwner?.let {
            // On the main thread the observer is added at once. From another thread the add is
            // posted, so events that happen before the posted task runs are not seen.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                it.lifecycle.addObserver(this)
            } else {
                // 观察者只能在主线程注册
                Handler(Looper.getMainLooper()).post {
                    it.lifecycle.addObserver(this)
                }
            }
        }
    }

    //寻找一个能使用的lifecycleOwner
    private fun findLifecycleOwner(): LifecycleOwner? {
        return getContext() as? LifecycleOwner
    }

    protected fun getContext(): Context? {
        return contextRef.get()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    private fun innerResume() {
        onResume()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    private fun innerPause() {
        onPause()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    private fun innerStop() {
        onStop()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    private fun innerDestroy() {
        onDestroy()
    }

    protected open fun onResume() {
        logInfo("onResume")
    }

    protected open fun onStop() {
        logInfo("onStop")
    }

    protected open fun onPause() {
        logInfo("onPause")
    }

    protected open fun onDestroy() {
        logInfo("onDestroy")
        destroyed = true
        // Subclasses that override onDestroy must call super, or the observer stays registered.
        findLifecycleOwner()?.lifecycle?.removeObserver(this)
    }
}
