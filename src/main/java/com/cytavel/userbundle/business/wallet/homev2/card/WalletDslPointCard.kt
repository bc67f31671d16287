/*
 * Shows one points ad row only after its ad loads. The first data refresh inflates the points
 * banner layout and loads ads into its HBContainerAdView. The callbacks set itemCount to 1 or 0,
 * show or hide the container, and call show(). That inflated view is the only row view.
 */
package com.cytavel.userbundle.business.wallet.homev2.card

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.ads.ext.gone
import com.cytavel.ads.ext.visible
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.library.lego.SimpleCard
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.helper.SimpleViewHolder
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.majia.R

class WalletDslPointCard : SimpleCard() {

    /**
     * Null until a load callback, and getItemCount reads it as 0.
     */
    private var itemCount: Int? = null
    private var bannerView: View? = null
    private var adContainer: HBContainerAdView? = null

    override fun layout(): LayoutModel = LayoutModel(LayoutType.SIMPLE)

    override fun getItemCount(): Int = itemCount ?: 0

    override fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource) {
        super.onDataRefresh(moduleData, legoDataSource)

        // 创建 Banner View 和 HBContainerAdView
        if (adContainer == null) {
            // Setup runs only while adContainer is null; once it is set, later data refreshes do
            // not start another load.
            setupAdContainer()
        }
    }

    private fun setupAdContainer() {
        // 加载 banner 布局
        bannerView = LayoutInflater.from(context).inflate(
            R.layout.user_wallet_point_banner_card,
            parent,
            false
        )

        // 获取 HBContainerAdView
        adContainer = bannerView?.findViewById(R.id.pointContainer)
        // A layout without the pointContainer id leaves adContainer null and loads nothing.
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
                    // Callbacks that arrive after the host Activity is finishing or destroyed are
                    // ignored.
                    if (isHostFinishing()) return
                    container.gone()
                    // A failed load leaves getItemCount reporting 0.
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
        // A non-Activity context never counts as finishing.
        val activity = context as? Activity
        return activity?.isFinishing == true || activity?.isDestroyed == true
    }

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        // An empty View is returned if this runs before the banner is inflated.
        return SimpleViewHolder(bannerView ?: View(context))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        // ViewHolder 已经在 onCreateViewHolder 中返回，这里不需要做额外处理
    }
}
