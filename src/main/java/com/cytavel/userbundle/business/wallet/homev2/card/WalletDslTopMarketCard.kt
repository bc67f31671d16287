/*
 * Shows one top marketing ad slot as a lego list card, and the card counts as one item only after
 * an ad has loaded. The first onDataRefresh inflates the layout, sets up the page indicator and
 * the close-icon clip on the ad container, and starts a load. Later refreshes only call
 * loadAdAndCache again on the stored container. The load callbacks set count to 1 or 0 and call
 * show(), which is how the list learns whether the card has content. Each valid exposure sends one
 * tracking event.
 */
package com.cytavel.userbundle.business.wallet.homev2.card

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.ads.ext.getDp2px
import com.cytavel.ads.ext.gone
import com.cytavel.ads.ext.visible
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.library.lego.SimpleCard
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.helper.SimpleViewHolder
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.majia.R

class WalletDslTopMarketCard : SimpleCard() {
    private var adContainer: HBContainerAdView? = null
    private var rootView: View? = null
    /**
     * Stays null until the first load callback runs, so the card has no items while the first ad
     * is still loading.
     */
    private var count: Int? = null

    /**
     * Inflates rootView and wires the ad container. If the container id is missing it returns
     * early and leaves adContainer null, so the next onDataRefresh runs this again.
     */
    private fun initAdView() {
        rootView =
            LayoutInflater.from(context).inflate(R.layout.user_wallet_top_market_card, parent, false)

        rootView?.run {
            val adView = findViewById<HBContainerAdView>(R.id.top_market_container) ?: return

            //初始化指示器配置
            val indicatorConfig = HBContainerAdView.IndicatorConfig(adView.context)
            indicatorConfig.selectedIndicatorColor = Color.parseColor("#0088FF")
            indicatorConfig.unSelectedIndicatorColor = Color.parseColor("#B3D3DAE0")
            adView.indicatorConfig = indicatorConfig

            //初始化装修配置
            val clipConfig = HBContainerAdView.ClipConfig()
            clipConfig.setSideCenter(true)
            clipConfig.setIconInternalContainer(true)
            clipConfig.setWidth(10.getDp2px())
            clipConfig.setHeight(10.getDp2px())
            clipConfig.setMainShaftMargin(12.getDp2px())
            clipConfig.setCloseResource(R.drawable.wallet_top_banner_close)
            adView.setClipConfig(clipConfig)

            // Stored before the load starts, so a refresh that comes while the load is running
            // reloads this view instead of inflating a new one.
            adContainer = adView

            adView.setOnAdEventListener(object : HBContainerAdView.OnHBContainerAdViewEventListener() {
                override fun onAdLoaded() {
                    // Callbacks can arrive after the host activity has finished, so they return
                    // early rather than touch views or count on a screen that is gone.
                    if (isHostFinished()) return
                    adView.visible()
                    // count 1 together with show() makes getItemCount return 1, so the list
                    // displays the card.
                    count = 1
                    show()
                }

                override fun onAdFailedToLoad(errorCode: Int, errorMessage: String?) {
                    if (isHostFinished()) return
                    adView.gone()
                    // A failed load hides the container and sets count to 0, so the card takes no
                    // space in the list.
                    count = 0
                    show()
                }
            }).loadAdAndCache()
        }
    }

    // Only an activity host that is finishing or destroyed counts as finished
    private fun isHostFinished(): Boolean {
        val activity = context as? Activity ?: return false
        return activity.isFinishing || activity.isDestroyed
    }

    private fun reportExpose() {
        HiUBT.getInstance().report(
            ExposeEvent(
                "platform",
                "app_wallet_new",
                "app_wallet_new_top_marketing",
                "app_wallet_new_top_marketing",
                1
            )
        )
    }

    /**
     * A null count counts as 0. For example, before any callback this returns 0, after onAdLoaded
     * it returns 1, and after a failure it returns 0.
     */
    override fun getItemCount(): Int = count ?: 0

    override fun layout(): LayoutModel = LayoutModel(LayoutType.SIMPLE)

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        // Reuses the single inflated rootView. If initAdView has not produced one, an empty View
        // is used instead.
        return SimpleViewHolder(rootView ?: View(context))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {

    }


    /**
     * Runs on each data refresh. When no container is stored yet it builds the view; otherwise it
     * only reloads the ad.
     */
    override fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource) {
        super.onDataRefresh(moduleData, legoDataSource)
        val ad = adContainer
        if(ad == null){
            initAdView()
        }else{
            ad?.loadAdAndCache()
        }
    }

    override fun onValidExpose(position: Int) {
        super.onValidExpose(position)
        reportExpose()
    }

}
