/*
 * Answers map feature questions by asking the A/B test client for a result under fixed experiment
 * and version identifiers, then reading flags from the returned version arguments. A switch counts
 * as on only when its "isOpen" argument parses to the integer 1. The map revamp check also
 * requires the returned version ID to match. The layer, route-guide and parking checks turn any
 * exception into false, while the revamp and text lookups let exceptions reach the caller. The
 * recommend and select-poi switches are passed through to a same-named object in the recommend
 * package.
 */
package com.cytavel.mapcommon.util

import android.content.Context
import android.text.TextUtils
import com.cytavel.abtest.core.CytaVelAbTest

object MapABUtil {

    /**
     * 地图改版，AB Test
     */
    fun isFeatureOpen(context: Context): Boolean {
        val result = CytaVelAbTest.instance.getAbTestResult(context, "202205161215391755", "202205161215396328")
        // A null version ID becomes an empty string, so the match fails instead of throwing. An
        // "isOpen" of "true" or "1.0" fails toIntOrNull and reads as closed.
        return (result.versionID ?: "") == "202205161215396328" &&
                result.versionArgs?.get("isOpen")?.toIntOrNull() == 1
    }

    fun getRecommendSwitch(context: Context): Pair<Boolean, Int> {
        // The fully qualified name reaches the other MapABUtil, and its pair is returned
        // unchanged.
        return com.cytavel.recommend.utils.MapABUtil.getOrFetchConfig(context)
    }

    /** Whether a chosen poi moves the pin through the recommend-spot experiment (its switch and spot count). */
    fun getSelectPoiSwitch(context: Context): Pair<Boolean, Int> = getRecommendSwitch(context)

    /**
     * 图层开关，AB Test
     */
    fun isMapLayerOpen(context: Context): Boolean {
        return try {
            // Whatever the query throws is printed and reported as closed.
            CytaVelAbTest.instance.getAbTestResult(context, "202306191045227185", "202306191045236565").versionArgs?.get("isOpen")
                    ?.toIntOrNull() == 1
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 路况播报是否开启
     * @param context
     */
    fun isRouteGuideOpen(context: Context): Boolean {
        return try {
            CytaVelAbTest.instance.getAbTestResult(context, "202307271953583355", "202307271953589567").versionArgs?.get("isOpen")?.toIntOrNull() == 1
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 剩余停车点是否开启
     * @param context Context
     */
    fun isParkingHintOpen(context: Context): Boolean {
        return try {
            CytaVelAbTest.instance.getAbTestResult(context, "202308011632168502", "202308011632174863").versionArgs?.get("isOpen")?.toIntOrNull() == 1
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 获取地图上方空白区域文案
     * return 空白区域文案
     * @param context Context
     */
    fun getEmptyPositionText(context: Context): String {
        // This lookup has no try, so a failing query propagates to the caller.
        val result = CytaVelAbTest.instance.getAbTestResult(context, "202212091111296340", "202212091111309001")
        val text = result.versionArgs?.get("text")
        // A missing or empty "text" argument falls back to the built-in default message.
        if (text.isNullOrEmpty() || TextUtils.isEmpty(text)) {
            return "暂未获取到司机位置"
        }
        return text
    }
}
