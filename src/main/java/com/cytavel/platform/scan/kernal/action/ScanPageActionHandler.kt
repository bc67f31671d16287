package com.cytavel.platform.scan.kernal.action

import android.content.Context
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent

/**
 * Records the scan page's visits: created (in), left for the manual-entry page (out), or closed (out).
 */
object ScanPageActionHandler {
    private const val CATEGORY = "platform"
    private const val PAGE_ID = "platform_scan"

    @JvmStatic
    fun handlePageCreate(context: Context?) {
        HiUBT.getInstance().track(PageViewEvent(CATEGORY, PAGE_ID))
    }

    @JvmStatic
    fun handlePageLeave(context: Context?) {
        HiUBT.getInstance().track(PageViewOutEvent(CATEGORY, PAGE_ID).putBusinessInfo("action", "leave"))
    }

    @JvmStatic
    fun handlePageExit(context: Context?) {
        HiUBT.getInstance().track(PageViewOutEvent(CATEGORY, PAGE_ID).putBusinessInfo("action", "exit"))
    }
}
