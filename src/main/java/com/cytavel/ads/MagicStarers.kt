package com.cytavel.ads

import android.content.Context
import com.cytavel.ads.config.BaseAdsConfig
import com.cytavel.magiccube.v2.configs.IGlobalClickHandler
import com.cytavel.magiccube.v2.configs.ILocationManager

/** Gives the card engine the ad config's location. */
class StarerLocationManager(private val config: BaseAdsConfig) : ILocationManager {
    override fun getCityCode(): String? = config.getGpsInfo()?.city

    override fun getAdCode(): String? = config.getGpsInfo()?.ad
}

/** Opens the links no card handled through the ads' click listener. */
class StarerGlobalClickHandler(private val appContext: Context) : IGlobalClickHandler {
    override fun onClick(context: Context, url: String) = HBMobileAds.openUrl(context, url)
}
