// Stand-in for mPaaS Mriver's init parameters (com.mpaas.mriver.api.init.MriverInitParam), no public registry
// serves it: Mriver starts first (its callback runs the app's set-up; an exception there is its error), then
// the web core, for which the system WebView stands in (see MPUcCore).
package com.mpaas.mriver.api.init

import android.app.Application
import com.mpaas.core.MPInitParam
import com.mpaas.nebula.adapter.api.MPUcCore

class MriverInitParam private constructor() : MPInitParam.ComponentInitParam {
    private var mriverCallback: MriverInitCallback? = null
    private var ucCallback: UCInitCallback? = null

    fun setMriverInitCallback(callback: MriverInitCallback) {
        mriverCallback = callback
    }

    fun setUCInitCallback(callback: UCInitCallback) {
        ucCallback = callback
    }

    override fun fail(e: Exception) {
        mriverCallback?.onError(e)
    }

    override fun start(application: Application) {
        try {
            mriverCallback?.onInit()
        } catch (e: Exception) {
            mriverCallback?.onError(e)
            return
        }
        MPUcCore.initUc { ok ->
            if (ok) ucCallback?.onInit() else ucCallback?.onError(IllegalStateException("web core not ready"))
        }
    }

    interface MriverInitCallback {
        fun onInit()
        fun onError(e: Exception)
    }

    interface UCInitCallback {
        fun onInit()
        fun onError(e: Exception)
    }

    companion object {
        @JvmStatic
        fun getDefault() = MriverInitParam()
    }
}
