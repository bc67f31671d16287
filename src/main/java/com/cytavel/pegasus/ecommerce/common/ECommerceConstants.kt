/*
 * Holds the log tag and waterfall names, plus lookups that map a page key to a sense key and then
 * map that key to its codes, app id and waterfall block and item names. Only appHome and appWallet
 * are known sense keys.
 */
package com.cytavel.pegasus.ecommerce.common

import android.util.Log

const val HOTEL_NET_EVENT = "hotel_net_event" 

internal const val PAGE_TAG = "ECommercePageTag"

// 首页瀑布流相关作为顶层块名称，产品块名称
const val APP_HOME_WATERFALL = "hellomall_apphome_waterfall"
const val WALLET_WATERFALL = "hellomall_wallet_waterfall"

const val ITEM = "hellomall_item"
const val WALLET_WATERFALL_FLOW = "hellomall_wallet_waterfallflow"



fun logDebug(message: String) {
    Log.d(PAGE_TAG, message)
}
/**
 * Any unknown page key, empty included, falls back to appHome, so the getters below always get a
 * known key when fed from here; for example, WALLET_V3 gives appWallet.
 */
fun toSenseKey(pageKey: String): String {
    return when (pageKey) {
        "HOMEPAGE" -> "appHome"
        "WALLET", "WALLET_V3" -> "appWallet"
        else -> "appHome"
    }
}

/**
 * An unknown sense key yields an empty string here, in the two code getters and in
 * getWaterfallAppId. The name getters instead fall back to the home values.
 */
fun getSenseCode(senseKey: String): String {
    return when (senseKey) {
        "appHome" -> "1"
        "appWallet" -> "20"
        else -> ""
    }
}

fun getSenseTypeCode(senseKey: String): String {
    return when (senseKey) {
        "appHome" -> "50"
        "appWallet" -> "20"
        else -> ""
    }
}

fun getSenseSubCode(senseKey: String): String {
    return when (senseKey) {
        "appHome" -> "49"
        "appWallet" -> "20"
        else -> ""
    }
}

fun getWaterfallAppId(senseKey: String): String {
    return when (senseKey) {
        "appHome" -> "waterfall_app01"
        "appWallet" -> "waterfall_app03"
        else -> ""
    }
}

/**
 * Only the exact string "20" counts, which matches what getSenseCode returns for appWallet.
 */
fun isWalletSource(source: String): Boolean {
    return when (source) {
        "20" -> true
        else -> false
    }
}

/**
 * The literal equals WALLET_WATERFALL, and any key other than appWallet gets the home block.
 */
fun getWaterfallBlockName(senseKey: String): String {
    return when (senseKey) {
        "appWallet" -> "hellomall_wallet_waterfall"
        else -> APP_HOME_WATERFALL
    }
}

fun getWaterfallItemName(senseKey: String): String {
    return when (senseKey) {
        "appWallet" -> "hellomall_wallet_waterfallflow"
        else -> ITEM
    }
}
