/*
 * Reads map-recommendation experiment settings from CytaVelAbTest and keeps a few process-wide
 * flags derived from them. Most getters call getAbTestResult on each use and treat any versionArgs
 * value that is missing or not an integer as a default, accepting only exactly 1 as on. The
 * (isOpen, spotCount) pair can be cached through setCachedConfig, and getOrFetchConfig prefers the
 * cache over a live read. The grey flag is filled asynchronously by initSelfRecommendGrey, and
 * useNewType holds only what callers set.
 */
package com.cytavel.recommend.utils

import android.content.Context
import android.text.TextUtils
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.mapbundle.LocationManager

object MapABUtil {
    /**
     * Null means nothing is cached; fetching never stores into this field, only setCachedConfig
     * does.
     */
    private var cachedConfig: Pair<Boolean, Int>? = null

    fun getConfig(context: Context): Pair<Boolean, Int> = getOrFetchConfig(context)
    /**
     * Stays false until initSelfRecommendGrey's callback reports isOpen == 1.
     */
    private var greyEnabled: Boolean = false

    private fun resolveCityCode(): String {
        // Falls back to the reverse-geocoded city code when the located one is empty.
        var cityCode = LocationManager.getInstance().cityCode
        if (TextUtils.isEmpty(cityCode)) {
            cityCode = LocationManager.getInstance().regeocodeCityCode
        }
        return cityCode
    }

    /**
     * 获取灰度是否开启
     */
    fun isGreyEnabled(): Boolean = greyEnabled

    /**
     * 设置灰度是否开启
     */
    fun setGreyEnabled(enabled: Boolean) {
        greyEnabled = enabled
    }

    /**
     * 初始化获取灰度的ab试验是否开启，按当前城市码命中
     */
    fun initSelfRecommendGrey() {
        // The result arrives in a callback, so isGreyEnabled can still read false right after this
        // call. A null result also yields false.
        CytaVelAbTest.Companion.getInstance().requestAbTest(
            "",
            "",
            extraParams = mapOf("hit_citycode" to resolveCityCode())
        ) { result ->
            setGreyEnabled(result?.versionArgs?.get("isOpen")?.toIntOrNull() == 1)
        }
    }

    /**
     * 整个AB试验是否开放，不针对模块
     */
    fun isAbOpen(context: Context): Boolean {
        val result = CytaVelAbTest.Companion.getInstance().getAbTestResult(
            context, "", ""
        )
        val isOpen = result.versionArgs?.get("isOpen")?.toIntOrNull() ?: 0
        return isOpen == 1
    }

    /**
     * 获取ab试验的abType
     */
    fun getAbType(context: Context): String {
        val result = CytaVelAbTest.Companion.getInstance().getAbTestResult(
            context, "", ""
        )
        // A missing or non-numeric abType gives "14".
        val value = result.versionArgs?.get("abType")?.toIntOrNull() ?: 14
        return value.toString()
    }

    private fun fetchAbConfig(context: Context): Pair<Boolean, Int> {
        val result = CytaVelAbTest.Companion.getInstance().getAbTestResult(
            context, "", ""
        )
        val isOpen = result.versionArgs?.get("isOpen")?.toIntOrNull() == 1
        // Without a numeric spotCount, three spots are assumed.
        val spotCount = result.versionArgs?.get("spotCount")?.toIntOrNull() ?: 3
        return Pair(isOpen, spotCount)
    }

    /**
     * 优先使用缓存的配置，没有时实时读取ab试验
     */
    fun getOrFetchConfig(context: Context): Pair<Boolean, Int> {
        return cachedConfig ?: run {
            fetchAbConfig(context)
        }

    }
    fun setCachedConfig(config: Pair<Boolean, Int>?) {
        cachedConfig = config
    }

    fun getCachedConfig(): Pair<Boolean, Int>? = cachedConfig

    private var useNewType: Boolean = false

    /**
     * Whether the app's own spot recommendation is used instead of the map SDK's (the experiment's
     * isOpen), and the use type sent with it (the experiment's abType).
     */
    fun getUseType(context: Context): Pair<Boolean, Int> {
        // The flag comes from the cached pair when one is set, so it can differ from a live
        // isAbOpen read.
        return Pair(getOrFetchConfig(context).first, getAbType(context).toIntOrNull() ?: 14)
    }

    /** Whether a location fix should snap to a recommended spot (the experiment's locateAttach). */
    fun isLocateAttachEnabled(context: Context): Boolean {
        val result = CytaVelAbTest.Companion.getInstance().getAbTestResult(
            context, "", ""
        )
        return result.versionArgs?.get("locateAttach")?.toIntOrNull() == 1
    }

    /** Records which recommendation the current map uses (true: the app's own). */
    fun setUseNewType(useNew: Boolean) {
        useNewType = useNew
    }

    fun isUseNewType(): Boolean = useNewType
}
