/*
 * Shows a single coupon ad row whose presence follows the ad result. The first data refresh
 * inflates the banner layout and starts loading ads into its HBContainerAdView. The load callbacks
 * set the item count to 1 or 0, show or hide the ad and coupon section, then call show().
 * onCreateViewHolder hands out that one inflated view, refresh() reloads the ads, and onDestroy
 * releases the container so a later data refresh builds it again.
 */
package com.cytavel.userbundle.business.wallet.homev2.card

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.ads.adapters.IAdsResponseAdapter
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
import com.cytavel.ui.widget.HMUIToast

/**
 * 优惠券广告卡片
 * 使用 HBContainerAdView 实现广告
 */
class WalletCouponCard : SimpleCard() {

    /**
     * Null until an ad load finishes, so getItemCount reports 0 items before the first callback.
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
            // Setup runs only while adContainer is null, so later data refreshes reuse the same
            // view and do not start another load.
            setupAdContainer()
        }
    }
    
    /**
     * The layout is inflated against parent without attaching to it, and bannerView then serves as
     * the only row view.
     */
    private fun setupAdContainer() {
        // 加载 banner 布局
        bannerView = LayoutInflater.from(context).inflate(
            R.layout.user_wallet_coupon_banner_card,
            parent,
            false
        )
        
        // Looked up before the listener is set so that both callbacks can hide or show this
        // section together with the ad container.
        val couponLL = bannerView?.findViewById<LinearLayout>(R.id.user_wallet_coupon_ll)
        // 获取 HBContainerAdView
        adContainer = bannerView?.findViewById(R.id.coupon_container)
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
                    // Callbacks can arrive after the host Activity is closing, and in that case
                    // they change nothing.
                    if (isHostFinishing()) return
                    container.gone()
                    couponLL?.gone()
                    // For example, a count of 1 from an earlier success becomes 0 after a failed
                    // reload.
                    itemCount = 0
                    show()
                }

                override fun onAdLoaded() {
                    if (isHostFinishing()) return
                    container.visible()
                    couponLL?.visible()
                    itemCount = 1
                    show()
                }

                override fun onAdInteractiveResult(adResponse: IAdsResponseAdapter) {
                    super.onAdInteractiveResult(adResponse)
                    // The toast text depends on adResponse.isSuccess(): one message for a
                    // successful claim and one for a failure.
                    if (container.getContext() != null) {
                        HMUIToast.Companion.toast(
                            container.getContext(),
                            if (adResponse.isSuccess()) "领取成功，可在钱包页-优惠券中查看" else "领取失败"
                        )
                    }
                }
            }).loadAdAndCache()
        }
    }
    
    private fun isHostFinishing(): Boolean {
        // A non-Activity context makes both checks false, so the callbacks go ahead.
        val activity = context as? Activity
        return activity?.isFinishing == true || activity?.isDestroyed == true
    }

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        // An empty View is returned if this runs before setup has inflated the banner.
        return SimpleViewHolder(bannerView ?: View(context))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        // ViewHolder 已经在 onCreateViewHolder 中返回，这里不需要做额外处理
    }

    override fun onValidExpose(position: Int) {
        super.onValidExpose(position)
        trackCouponExpose()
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
        // Once these are cleared, onCreateViewHolder returns an empty View until setup runs again.
        adContainer = null
        bannerView = null
    }

    // UBT 曝光埋点
    private fun trackCouponExpose() {
        HiUBT.getInstance().track(
            ExposeEvent(
                "platform",
                "app_wallet_new",
                "app_wallet_new_claimCoupon",
                "app_wallet_new_claimCoupon",
                1
            )
        )
    }
}
