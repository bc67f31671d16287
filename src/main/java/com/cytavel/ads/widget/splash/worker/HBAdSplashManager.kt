/*
 * Decides whether a cached splash ad may be shown, checking each creative's display periods and a
 * per-creative show count. The count is kept in preferences under hb_ad_splash_times plus the
 * creative id. saveTip raises the count that isTodayShow compares with the cap, and clear removes
 * it. selectCreative runs both checks and reports through optional callbacks.
 */
package com.cytavel.ads.widget.splash.worker

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.logd
import com.cytavel.ads.utils.DateFormatUtil
import com.cytavel.ads.utils.JsonUtils
import com.cytavel.ads.utils.delegate.Preference

/**
 * 开屏计数
 */
internal object HBAdSplashManager {

    private const val HB_AD_SPLASH_TIMES = "hb_ad_splash_times"

    /**
     * 今日是否可以展示
     */
    private fun isTodayShow(id: String?, maxTimes: Int? = 0): Boolean {
        // A null id or null cap blocks the creative; with cap 3, counts 0 to 2 pass and 3 fails.
        if (id == null || maxTimes == null) return false
        val times by Preference(HB_AD_SPLASH_TIMES + id, 0)
        return times < maxTimes
    }

    /**
     * 清空缓存
     */
    fun clear(id: String?) {
        Preference.clearPreference(HB_AD_SPLASH_TIMES + id)
    }

    /**
     * 本地缓存中是否有广告数据
     */
    fun hasCacheFromAdUnitId(adUnitId: String): Boolean {
        // The flag key is the unit id plus HASADV_TAG, while the bare unit id key holds the cached
        // JSON.
        val hasAdv by Preference(adUnitId + HBSplashLoadDataWorker.HASADV_TAG, false)
        if (!hasAdv) return false
        val cache by Preference(adUnitId, "")
        val adSourcesBean = JsonUtils.fromJson(cache, HBAdSourcesBean::class.java) ?: return false
        return selectCreative(adSourcesBean, null) { _, _ -> }
    }

    /**
     * 保存广告展示记录
     */
    fun saveTip(id: String?) {
        if (id == null) return
        var times by Preference(HB_AD_SPLASH_TIMES + id, 0)
        // The increment goes through the delegate's setter, so the new count is stored under the
        // same key.
        times++
        logd("当前广告展示次数time:$times")
    }

    /**
     * 根据展示次数和开屏时间再一次判断是否可以显示开屏
     */
    fun selectCreative(
        adSourcesBean: HBAdSourcesBean?,
        success: ((HBAdCreativeBean) -> Unit)?,
        error: ((Int, String) -> Unit)?
    ): Boolean {
        // 活动生效时间范围内广告
        val respondList = adSourcesBean?.creative?.filter { bean ->
            bean.ext?.displayPeriod.orEmpty().any {
                val startTime = DateFormatUtil.dateToStamp(it.start)
                val endTime = DateFormatUtil.dateToStamp(it.end)
                (startTime..endTime).contains(System.currentTimeMillis())
            }
        }

        // Also reached when adSourcesBean or its creative list is null.
        if (respondList.isNullOrEmpty()) {
            error?.invoke(6, "不在活动生效时间范围内")
            return false
        }
        // Takes the first in-period creative still under its cap. Otherwise code 4 is reported and
        // false returned, since run yields false even when error is null.
        val respondBean = respondList.firstOrNull { isTodayShow(it.id, it.ext?.capFrequency) }
            ?: return error?.invoke(
                    4,
                    "超过疲劳度限制"
                ).run { false }
        success?.invoke(respondBean)
        return true
    }

}
