/*
 * Measures one module's lifecycle and turns its failures into protection records. Engine callbacks
 * stamp the first time each phase happens. Errors hand the failure to ModuleLifeCircleProtect
 * under a type code (1 create, 2 render, 3 load), report that code once as the loading state and
 * cancel the timing report. onLoadEnd and onPause clear the load and render records respectively.
 * onPause also reports state 0 and, through markBindFinished, logs the view durations and sends
 * the single timing report unless an error happened first.
 */
package com.cytavel.library.lego.support

import android.content.Context
import com.cytavel.library.lego.engine.support.IModulePerformance
import com.cytavel.library.lego.utils.LegoTrackHelper
import com.cytavel.library.lego.utils.formatTime
import com.cytavel.library.lego.utils.isDebugEnabled
import com.cytavel.library.lego.utils.logWithTag

class ModulePerformance(var moduleKey: String, var context: Context, private val pageKey: String) :
    IModulePerformance {

    /**
     * Built lazily, so no preferences are opened until the first error or clear.
     */
    private val lifeCircleProtect: ModuleLifeCircleProtect by lazy {
        ModuleLifeCircleProtect(context, moduleKey, pageKey)
    }

    /**
     * Taken when the object is constructed; init duration is measured from here to onCreated.
     */
    private var startTime = System.currentTimeMillis()

    private var createdTime: Long = 0

    private var dataReadyTime: Long = 0

    private var dispatchFinishTime: Long = 0

    private var createViewStartTime: Long = 0

    private var createViewEndTime: Long = 0

    private var bindViewStartTime: Long = 0

    private var bindViewEndTime: Long = 0

    var moduleId: Int = 0

    //上报一次
    private var reportPending = true

    //状态上报
    private var stateReportPending = true

    override fun onLoadStart() {
        //切换都从初始成功状态-重新统计
        stateReportPending = true
        //数据初始化-(由于会调用多次,我们以第一次为准)
        if (dataReadyTime > 0) {
            return
        }
        // Only the first onLoadStart sets it, yet each call re-arms the state report above.
        dataReadyTime = System.currentTimeMillis()
    }

    override fun onLoadError(e: java.lang.Exception) {
        // Type and state code 3 match: both this record and the state report use 3 for load
        // failures.
        lifeCircleProtect.recordError(3, e)
        reportPending = false
        reportLoadingState(3)
    }

    //状态上报
    private fun reportLoadingState(state: Int) {
        //这个主要用于状态处理
        if (!stateReportPending) {
            return
        }
        stateReportPending = false
        LegoTrackHelper.trackPoint(
            "lego_module_loading_state",
            "platform_lego",
            hashMapOf("moduleState" to state.toString(), "moduleKey" to moduleKey, "pageKey" to pageKey)
        )
    }

    override fun onLoadEnd() {
        // A finished load removes the type-3 (load) record. Type 1 records are not cleared here.
        lifeCircleProtect.clearNormalErrors()
        markDispatchFinished()
    }

    override fun onRenderError(e: java.lang.Exception) {
        lifeCircleProtect.recordError(2, e)
        reportPending = false
        reportLoadingState(2)
    }

    override fun onRenderStart() {
        if (createViewStartTime > 0) {
            return
        }
        createViewStartTime = System.currentTimeMillis()
    }

    override fun onRenderEnd() {
        if (createViewEndTime > 0) {
            return
        }
        createViewEndTime = System.currentTimeMillis()
    }

    override fun onDestroy() {
        if (bindViewStartTime > 0) {
            return
        }
        // bindViewStartTime is stamped here; later durations take it as the start of binding.
        bindViewStartTime = System.currentTimeMillis()
    }

    override fun onPause() {
        //完整流程结束
        lifeCircleProtect.clearFatalErrors()
        reportLoadingState(0)
        // Timing is reported only on the first onPause, since markBindFinished returns once
        // bindViewEndTime is set.
        markBindFinished()
    }

    private fun markCreateEnd() {
        if (createdTime > 0) {
            return
        }
        createdTime = System.currentTimeMillis()
    }

    private fun markDispatchFinished() {
        if (dispatchFinishTime > 0) {
            return
        }
        dispatchFinishTime = System.currentTimeMillis()
        // The load durations are logged once, on the first dispatch finish; phases not yet stamped
        // still hold 0.
        logLoadDurations()
    }

    private fun markBindFinished() {
        if (bindViewEndTime > 0) {
            return
        }
        bindViewEndTime = System.currentTimeMillis()
        logViewDurations()
        reportPerformance()
    }

    private fun logLoadDurations() {
        if (!isDebugEnabled()) {
            return
        }
        logWithTag("LegoLego", moduleKey, formatTime(startTime), "[module_id] >>>> ", moduleId)
        logWithTag("LegoLego", moduleKey, formatTime(createdTime), "[创建耗时]", createdTime - startTime)
        logWithTag("LegoLego", moduleKey, formatTime(dataReadyTime), "[DataGap]", dataReadyTime - createdTime)
        logWithTag("LegoLego", moduleKey, formatTime(dispatchFinishTime), "[分发数据耗时]", dispatchFinishTime - dataReadyTime)
    }

    private fun logViewDurations() {
        if (!isDebugEnabled()) {
            return
        }
        logWithTag("LegoLego", moduleKey, formatTime(createViewStartTime), "CreateViewGap", createViewStartTime - dispatchFinishTime)
        logWithTag("LegoLego", moduleKey, formatTime(createViewEndTime), "创建View耗时", createViewEndTime - createViewStartTime)
        logWithTag("LegoLego", moduleKey, formatTime(bindViewStartTime), "BindViewGap", bindViewStartTime - createViewEndTime)
        logWithTag("LegoLego", moduleKey, formatTime(bindViewEndTime), "绑定View耗时", bindViewEndTime - bindViewStartTime)
    }

    fun recordCreateError(e: java.lang.Exception) {
        lifeCircleProtect.recordError(1, e)
        reportPending = false
        reportLoadingState(1)
    }

    fun onCreated() {
        markCreateEnd()
    }

    /**
     * Example: created 100 ms after start, createView taking 40 ms and bind taking 20 ms give init
     * 100, rendering 60 (40 + 20) and total 160.
     */
    private fun reportPerformance() {
        if (!reportPending) {
            return
        }
        reportPending = false
        val initDuration = createdTime - startTime
        val renderingDuration = createViewEndTime - createViewStartTime
        val bindViewDuration = bindViewEndTime - bindViewStartTime
        val totalDuration = initDuration + renderingDuration + bindViewDuration
        val map = HashMap<String, String>()
        map["moduleInitDuration"] = initDuration.toString()
        map["moduleRenderingDuration"] = (renderingDuration + bindViewDuration).toString()
        map["moduleTotalDuration"] = totalDuration.toString()
        map["moduleKey"] = moduleKey
        map["pageKey"] = pageKey
        LegoTrackHelper.trackPoint("lego_module_performance", "platform_lego", map)
    }

}
