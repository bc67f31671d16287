package com.cytavel.userbundle.business.cs

import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.userbundle.business.cs.model.CSEntry

/** Tracking of the customer-service entry: what a page sent, and taps on it. */
class CSEntryTracker {
    companion object {
        private const val PAGE = "APP_客服入口"

        @JvmStatic
        fun track(entryJson: String?) =
            UbtUtil.addPlatformCustomEvent("APP_客服入口_下发", mapOf("hasEntry" to !entryJson.isNullOrEmpty()))

        @JvmStatic
        fun trackClick(entry: CSEntry?) =
            UbtUtil.addPlatformClickBtn(PAGE, "APP_客服入口_点击", mapOf("linkUrl" to entry?.linkUrl))
    }
}
