/*
 * Hooks the container's page enter and resume events to unlock screen rotation when a page's start
 * parameters allow it, and on enter also runs a title view check. initConfig must be called first,
 * to register the class with Mriver for both event points. Each event runs checkOrientation, which
 * reads a JSON permission string from the start params. If that string grants auto-rotation,
 * checkOrientation clears the activity's fixed orientation.
 */
package com.cytavel.bifrost.provider

import android.app.Activity
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.util.Log
import com.alibaba.ariver.app.api.App
import com.alibaba.ariver.app.api.Page
import com.alibaba.ariver.app.api.PageContext
import com.alibaba.ariver.app.api.point.page.PageEnterPoint
import com.alibaba.ariver.app.api.point.page.PageResumePoint
import com.alibaba.ariver.console.DebugConsolePoint
import com.alibaba.ariver.engine.api.bridge.model.LoadParams
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint
import com.alibaba.ariver.kernel.common.utils.BundleUtils
import com.alibaba.ariver.kernel.common.utils.RVLogger
import com.alibaba.fastjson.JSONObject
import com.cytavel.bifrost.utils.BifrostTinyAppUtils
import com.mpaas.mriver.api.integration.Mriver

class PageLifeCycleExtension : PageEnterPoint, PageResumePoint {

    private val TAG: String = "MrAriverInt:MRTitleView"

    /**
     * getPoint creates this on first use and returns the same instance afterwards, even when a
     * different app is passed.
     */
    private var mConsolePoint: DebugConsolePoint? = null

    private fun checkOrientation(page: Page) {
        // Any failure, such as malformed permission JSON, is logged at debug level and leaves the
        // orientation unchanged.
        try {
            val permission: String? = BundleUtils.getString(page.startParams, "permission")
            if (permission == null) return
            if (TextUtils.isEmpty(permission)) {
                return
            }
            // The value must equal the string "true"; a JSON boolean or any other value makes the
            // method return early.
            val canAutoRotate = "true" == JSONObject.parseObject(permission)["canAutoRotate"]
            if (!canAutoRotate) {
                return
            }
            val pageContext: PageContext? = page.getPageContext()
            if (pageContext == null) return
            val activity: Activity? = pageContext.activity
            if (activity == null) return
            if (activity.isFinishing) {
                return
            }
            // UNSPECIFIED lets the system choose the orientation, so the page can follow the
            // device rotation.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } catch (e: Throwable) {
            Log.d(TAG, "checkOrientation error = " + e.message)
        }
    }

    companion object {
        fun initConfig() {
            val extensions = ArrayList<String>()
            // Register this extension for page resume and page enter events
            extensions.add(PageResumePoint::class.java.name)

            extensions.add(PageEnterPoint::class.java.name)

            // The class name and point list tell Mriver which lifecycle interfaces to dispatch to
            // this extension.
            Mriver.registerPoint(PageLifeCycleExtension::class.java!!.getName(), extensions)
        }
    }

    override fun onInitialized() {
        Log.d(TAG, "onInitialized")
    }

    override fun onFinalized() {
        Log.d(TAG, "onFinalized")
    }

    override fun onPageEnter(page: Page) {
        checkOrientation(page)
        BifrostTinyAppUtils.checkTitleView(page);
    }

    override fun onPageResume(page: Page) {
        // Checked again on resume, so the rotation setting is reapplied when the user returns to
        // the page.
        checkOrientation(page)
        Log.d(TAG, "onPageResume")
    }


    private fun getPoint(app: App?): DebugConsolePoint? {
        if (app == null) {
            return null
        }
        if (mConsolePoint == null) {
            // Builds a DebugConsolePoint bound to the given app's extension node.
            mConsolePoint = ExtensionPoint.`as`(DebugConsolePoint::class.java).node(app).create()
        }
        return mConsolePoint
    }

    private fun invokeOpenDebugConsole(page: Page) {
        try {
            val invoke = "shouldShowConsoleBtn"
            val setting = "{showBtn: true}"
            var jsonObject: JSONObject? = null
            // The three %s slots take the API name, the settings object literal and a third
            // argument; jsonObject is null here, so String.format writes the literal text null.
            val param = "javascript:(function(){function tinyApp_presetPopMenu_ready(callback){if(window.AlipayJSBridge){callback&&callback();}else{document.addEventListener('AlipayJSBridgeReady',callback,false);}}tinyApp_presetPopMenu_ready(AlipayJSBridge.call(" +
                    "'%s', %s, %s" +
                    "));})();"

            val finalInvoke = String.format(param, invoke, setting, jsonObject)
            RVLogger.d("TinyMenuViewModel", "generateNativeJsApiInvoke finalInvoke $finalInvoke")
            val loadParams = LoadParams()
            loadParams.url = finalInvoke
            page.render.load(loadParams)
        } catch (throwable: Throwable) {
            RVLogger.e("TinyMenuViewModel", throwable)
        }
    }
}
