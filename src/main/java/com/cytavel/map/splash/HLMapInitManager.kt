package com.cytavel.map.splash

import android.content.Context
import com.cytavel.actionqueue.inter.IActionUpdateConfiguration
import com.cytavel.recommend.utils.MapABUtil

/**
 * Map work that waits until the home page has loaded (registered as an after-home action):
 * asks for the self-recommend grey experiment of the current city and keeps the recommend
 * experiment's config, so the pickup-spot and map UBT code read them without a lookup.
 */
class HLMapInitManager : IActionUpdateConfiguration {
    override fun asyncUpdateConfiguration(context: Context?) {
        if (context == null) {
            return
        }
        MapABUtil.initSelfRecommendGrey()
        MapABUtil.setCachedConfig(MapABUtil.getConfig(context))
    }
}
