package com.cytavel.map.navigator.init

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent

/** What the host gives the navigation module at start; for now the ubt log manager (HiUBT unless set). */
class InitDataHolder private constructor() {
    private var ubtLogManager: NaviUbtLogManager? = NaviUbtLogManager()

    fun getUbtLogManager(): NaviUbtLogManager? = ubtLogManager

    fun setUbtLogManager(manager: NaviUbtLogManager?) {
        ubtLogManager = manager
    }

    companion object {
        private val holder = InitDataHolder()

        @JvmStatic
        fun getHolder() = holder

        @JvmStatic
        fun getInstance() = holder
    }
}

/** The navigation pages' ubt: page in/out with one business value, clicks and exposures, sent through HiUBT. */
open class NaviUbtLogManager {
    open fun track(event: BaseUbtEvent) = HiUBT.getInstance().track(event)

    /** Page view of [pageId] with [key] = [value]. */
    fun logEvent(pageId: String, category: String, key: String, value: String) =
        track(PageViewEvent(category, pageId).putBusinessInfo(key, value))

    /** Click on [buttonName] of [pageId]. */
    fun logEvent(buttonName: String, category: String, pageId: String) = trackClick(buttonName, category, pageId)

    fun logPageExit(pageId: String, category: String, key: String, value: String) =
        track(PageViewOutEvent(category, pageId).putBusinessInfo(key, value))

    fun trackPageStart(pageId: String, category: String, key: String, value: String) = logEvent(pageId, category, key, value)

    fun trackPageEnd(pageId: String, category: String, key: String, value: String) = logPageExit(pageId, category, key, value)

    fun trackClick(buttonName: String, category: String, pageId: String) = track(ClickButtonEvent(category, pageId, buttonName))

    fun trackExposure(moduleId: String, category: String, pageId: String) = track(ExposeEvent(category, pageId, moduleId, "", 1))
}
