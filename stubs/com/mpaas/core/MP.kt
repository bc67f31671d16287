// Stand-in for the mPaaS framework entry (com.mpaas.core.MP / MPInitParam), a host container no public
// registry serves: init attaches the application to the stand-in launcher, runs the init callback, then starts
// each component (Mriver, the UC web core) in order; an exception from the callback fails them all. No mPaaS
// server is reached.
package com.mpaas.core

import android.app.Application
import android.util.Log
import com.alipay.mobile.framework.LauncherApplicationAgent

object MP {
    @Volatile
    private var initialized = false

    @JvmStatic
    fun hasInit(): Boolean = initialized

    @JvmStatic
    fun init(application: Application, param: MPInitParam) {
        LauncherApplicationAgent.getInstance().attach(application)
        initialized = true
        try {
            param.callback?.invoke()
        } catch (e: Exception) {
            Log.e("MP", "init callback failed", e)
            param.components.forEach { it.fail(e) }
            return
        }
        param.components.forEach { it.start(application) }
    }
}

class MPInitParam private constructor() {
    internal var callback: (() -> Unit)? = null
    internal val components = mutableListOf<ComponentInitParam>()

    /** Run once the framework has started, before any component. */
    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    fun addComponentInitParam(param: ComponentInitParam) {
        components.add(param)
    }

    /** A component started by MP.init; told of the failure when the init callback throws. */
    interface ComponentInitParam {
        fun start(application: Application)
        fun fail(e: Exception)
    }

    companion object {
        @JvmStatic
        fun obtain() = MPInitParam()
    }
}
