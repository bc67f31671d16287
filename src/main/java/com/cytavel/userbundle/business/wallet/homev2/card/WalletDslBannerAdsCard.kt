/*
 * Shows one banner ad row whose presence follows the ad result. The first data refresh inflates
 * the banner layout and starts loading ads into its HBContainerAdView. The callbacks set itemCount
 * to 1 or 0, show or hide the container, and call show(). The same inflated view is the only row
 * view. refresh() reloads the ads, and onDestroy releases the container so the next data refresh
 * rebuilds it.
 */
package com.cytavel.userbundle.business.wallet.homev2.card

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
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

/**
 * Banner 广告卡片
 * 使用 HBContainerAdView 实现广告
 */
class WalletDslBannerAdsCard : SimpleCard() {

    /**
     * Null before any ad callback, which getItemCount reports as 0 items.
     */
    private var itemCount: Int? = null
    private var adContainer: HBContainerAdView? = null
    private var bannerView: View? = null

    override fun layout(): LayoutModel = LayoutModel(LayoutType.SIMPLE)

    override fun getItemCount(): Int = itemCount ?: 0

    override fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource) {
        super.onDataRefresh(moduleData, legoDataSource)
        
        // 创建 Banner View 和 HBContainerAdView
        if (adContainer == null) {
            // Runs only while adContainer is null, so later refreshes keep the same view and the
            // same load.
            setupAdContainer()
        }
    }
    
    private fun setupAdContainer() {
        // 加载 banner 布局
        bannerView = LayoutInflater.from(context).inflate(
            R.layout.user_wallet_dsl_banner_card,
            parent,
            false
        )
        
        // 获取 HBContainerAdView
        adContainer = bannerView?.findViewById(R.id.flHotActivityContainer)
        adContainer?.let { container ->
            // 配置指示器颜色
            val indicatorConfig = HBContainerAdView.IndicatorConfig(container.context).apply {
                selectedIndicatorColor = android.graphics.Color.parseColor("#0088FF")
                unSelectedIndicatorColor = android.graphics.Color.parseColor("#B3D3DAE0")
            }
            container.indicatorConfig = indicatorConfig
            
            // 设置监听并开始加载广告
            container.setOnAdEventListener(object : HBContainerAdView.OnHBContainerAdViewEventListener() {
                override fun onAdFailedToLoad(errorCode: Int, message: String?) {
                    // Ignored once the host Activity is finishing or destroyed, so a late callback
                    // changes nothing.
                    if (isHostFinishing()) return
                    container.gone()
                    // For example, a success that set 1, followed by a failed reload, drops the
                    // count back to 0.
                    itemCount = 0
                    show()
                }

                override fun onAdLoaded() {
                    if (isHostFinishing()) return
                    container.visible()
                    itemCount = 1
                    show()
                }
            }).loadAdAndCache()
        }
    }

    private fun isHostFinishing(): Boolean {
        // Non-Activity contexts count as not finishing.
        val activity = context as? Activity
        return activity?.isFinishing == true || activity?.isDestroyed == true
    }

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        // An empty View is returned if the banner has not been inflated yet.
        return SimpleViewHolder(bannerView ?: View(context))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        // ViewHolder 已经在 onCreateViewHolder 中返回，这里不需要做额外处理
    }

    override fun onValidExpose(position: Int) {
        super.onValidExpose(position)
        // Each valid exposure sends one UBT banner expose event.
        trackBannerExpose()
    }

    override fun refresh() {
        super.refresh()
        // 刷新时重新加载广告
        adContainer?.loadAdAndCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 清理资源
        adContainer?.onDestroy()
        // After these are cleared, onCreateViewHolder returns an empty View until setup runs
        // again.
        adContainer = null
        bannerView = null
    }

    // UBT 曝光埋点
    private fun trackBannerExpose() {
        HiUBT.getInstance().track(
            ExposeEvent(
                "platform",
                "app_wallet_new",
                "app_wallet_new_banner",
                "app_wallet_new_banner",
                1
            )
        )
    }
}
