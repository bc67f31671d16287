/*
 * Ties an object to the Android lifecycle of its context when that context is a LifecycleOwner,
 * holding the context weakly so it stays collectable. The init block registers this object as an
 * observer, posting the call to the main thread when constructed on another thread. Private
 * annotated handlers pass ON_RESUME, ON_PAUSE, ON_STOP and ON_DESTROY to open hooks that
 * subclasses override. onDestroy removes the observer, so an override must call super to detach.
 */
package com.cytavel.advertbundle.interact

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.advertbundle.utils.logDebug
import com.cytavel.advertbundle.utils.logInfo
import java.lang.ref.WeakReference

open class BaseLifecycle(context: Context) : LifecycleObserver {

    /**
     * Once the context is collected, both context and lifecycleOwner return null.
     */
    private val contextRef = WeakReference(context)

    private var destroyed = false

    private val lifecycleOwner: LifecycleOwner?
        get() {
            val current = contextRef.get()
            return if (current is LifecycleOwner){
                current
            } else {
                null
            }
        }

    init {
        val lifecycleOwner = lifecycleOwner
        if (lifecycleOwner == null) {
            logDebug("context 建议使用 lifecycleOwner")
        }
        if (lifecycleOwner != null) {
            // androidx Lifecycle requires addObserver on the main thread, so construction on
            // another thread posts the registration instead of making it directly.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                lifecycleOwner.lifecycle.addObserver(this)
            } else {
                Handler(Looper.getMainLooper()).post {
                    // The lambda holds the owner strongly until the posted registration runs.
                    observeLifecycle(lifecycleOwner, this)
                }
            }
        }
    }

    companion object {
        private fun observeLifecycle(lifecycleOwner: LifecycleOwner, observer: BaseLifecycle) {
            lifecycleOwner.lifecycle.addObserver(observer)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun innerDestroy() {
        onDestroy()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun innerPause() {
        onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun innerResume() {
        onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun innerStop() {
        onStop()
    }

    protected val context: Context?
        get() = contextRef.get()

    protected open fun onResume() {
        logInfo("onResume")
    }

    protected open fun onPause() {
        logInfo("onPause")
    }

    protected open fun onStop() {
        logInfo("onStop")
    }

    protected open fun onDestroy() {
        logInfo("onDestroy")
        destroyed = true
        // Reads the weak reference again, so a context that was already collected leaves nothing
        // to remove.
        lifecycleOwner?.lifecycle?.removeObserver(this)
    }

}
