/*
 * Renders the home page banner ad card as a lazy list item and keeps it fresh. onCreate registers
 * a local-city broadcast receiver, configures the HBBannerAdView with its unit id, carousel
 * indicator and a custom template for "temp_ai_text", then shows the cached ad. Network loads come
 * only from refresh. refresh runs on a city broadcast, and on resume once the last successful load
 * is five or more minutes old. Load results set simpleAdapter.isShowView, which decides whether
 * the card is shown. onDestroy removes the receiver that onCreate registered.
 */
package com.cytavel.advertbundle.ads.homepage.banner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.adapter.compose.BaseSimpleLazyView
import com.cytavel.ads.base.view.banner.indicator.IndicatorView
import com.cytavel.ads.ext.logd
import com.cytavel.ads.widget.banner.HBBannerAdView
import com.cytavel.advertbundle.ads.homepage.banner.template.TicketTemplate
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.cytavel.user.service.services.localcity.ILocalCityInfoService
import com.cytavel.user.service.services.localcity.model.LocalCityInfo

class HomePageBannerAdapterImp : BaseSimpleLazyView() {

    private val adUnitId: String = "11ab9b9041ac437681c88930ec52182d"

    private var localCity: LocalCityInfo? = null
    /**
     * Milliseconds of the last successful load; 0 means none yet, and onResume then never
     * refreshes.
     */
    private var time: Long = 0
    private var localCityReciver: BroadcastReceiver? = null

    override fun onViewCreate(): View {
        return LayoutInflater.from(requireAppcompatActivity())
            .inflate(R.layout.ad_view_home_page_banner, parent, false)
    }

    private fun registerLocalCityReceiver() {
        // Created only once, so registering again reuses the same receiver object.
        if (localCityReciver == null) {
            localCityReciver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    this@HomePageBannerAdapterImp.localCity =
                        intent?.getSerializableExtra("localCity") as LocalCityInfo
                    refresh()
                }
            }
        }
        // Registration errors are logged, not thrown, so the rest of onCreate still runs.
        try {
            val localBroadcastManager = LocalBroadcastManager.getInstance(mView.context)
            localBroadcastManager.registerReceiver(
                localCityReciver!!, IntentFilter("com.cytavel.userbundle.local_city")
            )
        } catch (e: Exception) {
            HiLogger.e(e.message)
        }
    }

    private fun unregisterLocalCityReceiver() {
        try {
            // If no receiver was ever created, there is nothing to remove.
            localCityReciver?.let {
                val localBroadcastManager = LocalBroadcastManager.getInstance(mView.context)
                localBroadcastManager.unregisterReceiver(it)
            }
        } catch (e: Exception) {
            HiLogger.e(e.message)
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerLocalCityReceiver()
        // If the layout has no bannerView, nothing is configured or loaded.
        mView.findViewById<HBBannerAdView?>(R.id.bannerView)?.let {
            it.setAdUnitId(adUnitId)
            // 轮播指示器
            val indicatorView = IndicatorView(it.context)
            indicatorView
                .setIndicatorColor(
                    ContextCompat.getColor(
                        indicatorView.context,
                        R.color.hb_ad_color_10a_12161a
                    )
                )
                .setIndicatorSelectorColor(
                    ContextCompat.getColor(
                        indicatorView.context,
                        R.color.ad_color_0088ff
                    )
                )
                .setIndicatorStyle(0)
                .setIndicatorRadius(1.2f)
                .setIndicatorRatio(8.0f)
            it.setIndicator(indicatorView)
            it.setCustomTemplate(
                "temp_ai_text",
                TicketTemplate::class.java,
                null
            )
            it.setOnAdEventListener(object : HBBannerAdView.OnAdBannerEventListener() {
                override fun onAdFailedToLoad(errorCode: Int, message: String?) {
                    logd(
                        "${
                            mView.findViewById<HBBannerAdView?>(R.id.bannerView)?.tag
                        },message----:$message"
                    )
                    // 错误码2和7时保持当前展示状态
                    if (errorCode != 2 && errorCode != 7) {
                        // Any other code hides the card until a later load succeeds.
                        simpleAdapter.isShowView = false
                    }
                }

                override fun onAdLoaded() {
                    // Stamps the time that onResume's five-minute check reads.
                    time = System.currentTimeMillis()
                    simpleAdapter.isShowView = true
                }
            })
            // Shows cached data only; fresh data is fetched by refresh.
            it.loadCacheAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterLocalCityReceiver()
    }

    override fun refresh() {
        val locationService = HelloRouter.getService(ILocalCityInfoService::class.java)
        val localCity = locationService?.getLocalCityInfo(mView.context)
        // A city the user switched to by hand is loaded by its city and ad codes; otherwise the
        // default location is used. Both paths also cache the result.
        if (localCity != null && localCity.isManualSwitchSource) {
            mView.findViewById<HBBannerAdView>(R.id.bannerView)
                ?.loadAdAndCacheFromAssignLocation(localCity.cityCode, localCity.adCode)
        } else {
            mView.findViewById<HBBannerAdView>(R.id.bannerView)
                ?.loadAdAndCache()
        }
    }

    override fun onResume() {
        super.onResume()
        if (time <= 0) return
        // Integer division floors the gap: 299,999 ms gives 4 and returns, while 300,000 ms gives
        // 5 and refreshes.
        val gapMinutes = (System.currentTimeMillis() - time) / 1000 / 60
        if (gapMinutes < 5) return
        refresh()
    }
}
