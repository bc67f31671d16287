/*
 * Builds tracking events (page view, click, expose and single points) from category, page and
 * module ids plus optional business parameters, and hands them to the HiUBT tracker. Mobile ads
 * exceptions go to HuskyAPM as a custom log instead. Most public methods create the event, copy
 * the parameter map into it and pass it to sendEvent, while trackPoint calls the tracker directly.
 * The checks differ by method: some reject null or empty ids, some reject only null, and some send
 * whatever they are given.
 */
package com.cytavel.advertbundle.utils

import com.cytavel.advertbundle.ubt.UbtModel
import com.cytavel.advertbundle.ubt.UbtPage
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.apm.matrix.HuskyAPM
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent

/**
 * 描述：广告埋点类
 */
object AdUbtUtils {
    const val DEFAULT_CATEGORY = "营销"
    /**
     * Also returned by BusinessTypeUtils.getTypeName for type 99.
     */
    const val PLATFORM_CATEGORY = "platform"
    /**
     * Fixed category used by trackPoint, trackMarketClick and trackMarketExpose.
     */
    const val MARKET_CATEGORY = "market"
    const val PLATFORM_BUS_CATEGORY = "platformbus"

    /**
     * 页面曝光
     */
    @JvmStatic
    fun trackPageView(categoryId: String?, pageId: String?, param: HashMap<String, String>? = null) {
        // Both ids must be non-null and non-empty; otherwise a warning is logged and no event is
        // sent.
        if (categoryId.isNullOrEmpty() || pageId.isNullOrEmpty()) {
            HiLogger.warn("基础埋点信息不能位空！")
            return
        }
        val event = PageViewEvent(categoryId!!, pageId!!)
        param?.let {
            event.putAllBusinessInfo(it)
        }
        sendEvent(event)
    }


    /**
     * 单点事件，点位单一的运营场景
     *
     */
    @JvmStatic
    fun trackPoint(pointId: String, param: HashMap<String, String>? = null) {
        // The point id goes with the fixed market category, and the map is added through
        // putBusinessInfo rather than putAllBusinessInfo.
        val event = BasePointUbtEvent(pointId, MARKET_CATEGORY)
        param?.let {
            event.putBusinessInfo(param)
        }
        HiUBT.getInstance().track(event)
    }

    /**
     * 运营点击事件
     */
    @JvmStatic
    fun trackClick(categoryId: String?, pageId: String?, modelId: String?, param: HashMap<String, String>? = null) {
        // No checks here: null ids are passed to the event as given.
        val event = ClickButtonEvent(categoryId, pageId, modelId)
        param?.let {
            event.putAllBusinessInfo(it)
        }
        sendEvent(event)
    }

    /** A click reported like [trackExpose], under a module id and key. */
    @JvmStatic
    fun trackClick(categoryId: String?, pageId: String?, modelId: String?, modelKey: String?, param: HashMap<String, String>?) {
        trackClick(categoryId, pageId, modelId, param)
    }

    /**
     * 运营请求点击事件
     */
    @JvmStatic
    fun trackClick(page: UbtPage?, model: UbtModel?, param: HashMap<String, String>? = null) {
        // If either object is null, a warning is logged and nothing is sent.
        if (page == null || model == null) {
            HiLogger.warn("基础埋点信息不能位空！")
            return
        }
        val event = ClickButtonEvent(page.categoryId, page.pageId, model.modelId)
        param?.let {
            event.putAllBusinessInfo(it)
        }
        sendEvent(event)
    }

    /**
     * 运营请求曝光事件
     */
    @JvmStatic
    fun trackExpose(page: UbtPage?, model: UbtModel?, param: HashMap<String, String>? = null) {
        if (page == null || model == null) {
            HiLogger.warn("基础埋点信息不能位空！")
            return
        }
        // The module id fills both the module id and the module key slot of the event.
        val event = ExposeEvent(page?.categoryId, page?.pageId, model?.modelId, model?.modelId, 1)
        param?.let {
            event.putAllBusinessInfo(param)
        }
        sendEvent(event)
    }

    /**
     * 运营曝光事件
     */
    @JvmStatic
    fun trackExpose(categoryId: String?, pageId: String?, modelId: String?, modelKey: String?, param: HashMap<String, String>? = null) {
        // Like trackClick with separate ids, this does no checks on them.
        val event = ExposeEvent(categoryId, pageId, modelId, modelKey, 1)
        param?.let {
            event.putAllBusinessInfo(param)
        }
        sendEvent(event)
    }


    /**
     * market类目运营点击事件
     */
    fun trackMarketClick(pageId: String?, modelId: String?, param: HashMap<String, String>? = null) {
        // Only null ids are rejected; unlike trackPageView, empty strings pass and are sent.
        if (!isValidIds(pageId, modelId)) {
            return
        }
        val event = ClickButtonEvent(MARKET_CATEGORY, pageId, modelId)
        param?.let {
            event.putAllBusinessInfo(it)
        }
        sendEvent(event)

    }

    private fun saveCustomLog(eventId: String, propertyMap: HashMap<String, String>? = null) {
        HuskyAPM.saveCustomLog(eventId, propertyMap)
    }

    /**
     * 发送event,最终实现
     */
    private fun sendEvent(event: BaseUbtEvent) {
        // The single place where built events reach the tracker; trackPoint is the one method that
        // bypasses it.
        HiUBT.getInstance().track(event)
    }

    /**
     * market类目运营曝光事件
     */
    fun trackMarketExpose(pageId: String?, modelId: String?, param: HashMap<String, String>? = null) {
        if (!isValidIds(pageId, modelId)) {
            return
        }
        // Same null-only check as trackMarketClick; the module id is also used as the module key.
        val event = ExposeEvent(MARKET_CATEGORY, pageId, modelId, modelId, 1)
        param?.let {
            event.putAllBusinessInfo(param)
        }
        sendEvent(event)
    }


    /**
     * 判断Id是否有效
     */
    private fun isValidIds(pageId: String?, modelId: String?): Boolean {
        // Checks for null only, not for empty strings.
        if (pageId == null || modelId == null) {
            HiLogger.warn("基础埋点信息不能位空！")
            return false
        }
        return true
    }

    fun reportMobileAdsException(mobileAdsExceptionParam: HashMap<String, String>? = null) {
        // Nothing is logged for a null or empty map.
        if (mobileAdsExceptionParam.isNullOrEmpty()) {
            return
        }
        saveCustomLog("mobileAdsException", mobileAdsExceptionParam)
    }

}
