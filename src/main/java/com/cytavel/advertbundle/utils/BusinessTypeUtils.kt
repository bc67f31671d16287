/*
 * Maps numeric business types to a tracking id string, a localized title and a localized prefix;
 * each mapping covers its own set of types and returns an empty string for any other.
 */
package com.cytavel.advertbundle.utils

import android.content.Context
import com.cytavel.majia.R

/**
 * 类描述：业务类型转换类
 */
object BusinessTypeUtils {

    /**
     * 将业务类型转换成对应的标识
     * @param type 业务类型
     */
    fun getTypeName(type: Int): String {
        // For example, 10 gives "changebattery" and 3 gives "", while 99 gives the platform
        // category shared with AdUbtUtils.
        return when (type) {
            1 -> "bike"
            2 -> "ebike"
            4 -> "evehicle"
            99 -> AdUbtUtils.PLATFORM_CATEGORY
            5 -> "taxi"
            6 -> "hitch"
            10 -> "changebattery"
            else -> {
                ""
            }
        }
    }

    /**
     * 将业务类型转换成对应的名称
     * @param type 业务类型
     */
    fun getTypeTitle(context: Context, type: Int): String {
        // Only types 1, 2, 4, 5 and 6 have titles, so 99 and 10 give "" here.
        return when (type) {
            1 -> context.getString(R.string.ad_str_bike)
            2 -> context.getString(R.string.ad_str_ebike)
            4 -> context.getString(R.string.ad_str_evehicle)
            5 -> context.getString(R.string.ad_str_taxi)
            6 -> context.getString(R.string.ad_str_hitch)
            else -> ""
        }
    }

    fun getTypePrefix(context: Context, type: Int): String {
        // Only types 1 and 2 have a prefix.
        return when (type) {
            1 -> context.getString(R.string.ad_str_bike_prefix)
            2 -> context.getString(R.string.ad_str_ebike_prefix)
            else -> ""
        }
    }

}
