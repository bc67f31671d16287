/*
 * Shows two side-by-side zooming banners of brand-sale goods, taken from the entity's left and
 * right lists, and turns their pages together on one Handler timer. bind sizes the card, records a
 * BannerStatus for each banner and sets each banner's listener. The listener's start and remove
 * callbacks flip readiness, which starts or stops autoPlayRunnable. Page selections and clicks
 * send HiUBT expose and click events carrying the brand name, and clicks then open the entity's
 * skip URL.
 */
package com.cytavel.pegasus.ecommerce.adapter.items.types

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.adapter.items.base.ECommerceBaseItemHolder
import com.cytavel.pegasus.ecommerce.common.getSenseSubCode
import com.cytavel.pegasus.ecommerce.exts.openWebUrl
import com.cytavel.pegasus.ecommerce.model.entity.BrandSaleGood
import com.cytavel.pegasus.ecommerce.model.entity.ECommerceEntity
import com.cytavel.pegasus.ecommerce.utils.EcommerceCache
import com.cytavel.pegasus.ecommerce.view.ECommerceZoomBannerView

class ECommerceSaleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ECommerceBaseItemHolder {


    private var firstBanner: ECommerceZoomBannerView? = null
    private var secondBanner: ECommerceZoomBannerView? = null
    /**
     * Bound to the looper of the thread that constructs the holder; both the timer and its
     * cancellation go through it.
     */
    private val handler: Handler = Handler()
    private var delayMillis: Int = DEFAULT_DELAY_MS
    /**
     * Keyed by banner view; entries are replaced on every bind and never removed.
     */
    private val bannerStatuses = HashMap<ECommerceZoomBannerView, BannerStatus>()
    private val autoPlayRunnable = object : Runnable {
        override fun run() {
            // When neither banner is on screen, pages are not turned, but the task keeps polling
            // at the same interval so rotation resumes after scrolling back without a new start
            // callback.
            val isFirstVisible = firstBanner?.isViewVisible() ?: false
            val isSecondVisible = secondBanner?.isViewVisible() ?: false
            // 如果两个View都不可见，则不更新
            if (!isFirstVisible && !isSecondVisible) {
                handler.postDelayed(this, delayMillis.toLong()) // 继续定时任务
                return
            }
            // Both banners advance in the same tick, so they stay in step.
            firstBanner?.setViewPagerCurrentItem()
            secondBanner?.setViewPagerCurrentItem()
            handler.postDelayed(this, delayMillis.toLong())
        }
    }

    companion object {
        const val EVENT_APP_ID = "hellomall" // 事件应用ID
        const val EVENT_PAGE_ID = "hellomall_apphome_waterfall" // 事件页面ID
        const val EVENT_MODULE_ID = "hellomall_BrandSpecials" // 事件模块ID
        private const val DEFAULT_DELAY_MS = 3500
        fun create(context: Context, parent: ViewGroup): ECommerceSaleItemHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.ec_home_sale_item_layout, parent, false)
            return ECommerceSaleItemHolder(view)
        }
    }

    /**
     * 构建品牌特卖业务信息
     * @param brand 品牌名称
     */
    private fun buildBrandInfo(brand: String?): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("cardname", "品牌特卖")
            put("logoname", brand ?: "无")
        }
    }

    /**
     * 打开跳转链接
     */
    private fun openSkipUrl(entity: ECommerceEntity, good: BrandSaleGood?, senseKeyId: String) {
        trackBrandClick(good)
        val source = getSenseSubCode(senseKeyId)
        // The source code is appended with '&' only when skipUrl is non-empty; a null or empty
        // skipUrl passes null to openWebUrl. The good argument only affects tracking, not the URL.
        val skipMoreUrl = entity.skipUrl?.takeIf { it.isNotEmpty() }?.let { "$it&source=$source" }
        openWebUrl(skipMoreUrl, itemView.context)
    }

    /**
     * 绑定Banner
     */
    private fun bindBanner(entity: ECommerceEntity, brandSaleGoods: ArrayList<BrandSaleGood>?, view: ECommerceZoomBannerView?, senseKey: String) {
        view?.apply {
            // A null or empty list leaves the banner INVISIBLE, keeping its space. No listener is
            // set, so it never reports readiness, but its listSize of 0 lets areBothBannersReady
            // treat it as ready.
            if (brandSaleGoods != null && brandSaleGoods.size > 0) {
                visibility = View.VISIBLE
                setOnBannerViewListener(object : ECommerceZoomBannerView.OnBannerViewListener {
                    override fun onStartDelay() {
                        bannerStatuses[view]?.isReady = true // 启动banner
                        if (areBothBannersReady()) {
                            // Removing before posting keeps repeated start callbacks from stacking
                            // several timers.
                            this@ECommerceSaleItemHolder.handler.removeCallbacks(autoPlayRunnable)
                            this@ECommerceSaleItemHolder.handler.postDelayed(autoPlayRunnable, delayMillis.toLong()) // 启动定时器
                        }
                    }

                    override fun onRemoveDelay() {
                        bannerStatuses[view]?.isReady = false // 移除banner
                        // The timer stops only once neither banner is ready; one ready banner
                        // keeps it running.
                        if (bannerStatuses[firstBanner]?.isReady != true && bannerStatuses[secondBanner]?.isReady != true) {
                            this@ECommerceSaleItemHolder.handler.removeCallbacks(autoPlayRunnable) // 移除定时器
                        }
                    }

                    override fun onClicked(position: Int) {
                        // position indexes brandSaleGoods directly, so the banner must report data
                        // positions within the list.
                        openSkipUrl(entity, brandSaleGoods[position], senseKey)
                    }

                    override fun onPageSelected(position: Int) {
                        trackBrandExpose(brandSaleGoods[position])
                    }

                })
                initImages(brandSaleGoods)
            } else {
                visibility = View.INVISIBLE

            }
        }
    }

    private fun trackBrandExpose(good: BrandSaleGood?) {
        try {
            val eventMap = buildBrandInfo(good?.brand)
            // Failures while building or sending the event are swallowed, so tracking cannot throw
            // into the banner callbacks.
            val exposeEvent = ExposeEvent(EVENT_APP_ID, EVENT_PAGE_ID, EVENT_MODULE_ID, EVENT_MODULE_ID, 1)
            exposeEvent.putAllBusinessInfo(eventMap)
            HiUBT.getInstance().track(exposeEvent)
        } catch (_: Exception) {
        }
    }

    /**
     * One per banner: readiness set by the listener callbacks and the goods count recorded at
     * bind.
     */
    class BannerStatus(
        var isReady: Boolean = false, // banner是否存在并准备好
        var listSize: Int = 0, // banner列表大小
    )

    /**
     * 检查两个banner是否都准备好了
     */
    private fun areBothBannersReady(): Boolean {
        /**
         * A banner with one or no goods counts as ready without a start callback. For example,
         * left with 3 goods that has started and right with 1 good that has not gives true, so the
         * timer starts.
         */
        return firstBanner != null && secondBanner != null &&
                bannerStatuses[firstBanner] != null && bannerStatuses[secondBanner] != null &&
                (bannerStatuses[firstBanner]?.isReady == true || (bannerStatuses[firstBanner]?.listSize ?: 0) <= 1) &&
                (bannerStatuses[secondBanner]?.isReady == true || (bannerStatuses[secondBanner]?.listSize ?: 0) <= 1)
    }

    private fun trackBrandClick(good: BrandSaleGood?) {
        try {
            val eventMap = buildBrandInfo(good?.brand)
            val clickEvent = ClickButtonEvent(EVENT_APP_ID, EVENT_PAGE_ID, EVENT_MODULE_ID)
            clickEvent.putAllBusinessInfo(eventMap)
            HiUBT.getInstance().track(clickEvent)
        } catch (_: Exception) {
        }
    }

    override fun bind(data: ECommerceEntity, senseKey: String) {
        try {
            val wideItemWidth = EcommerceCache.getWideItemWidth()
            // Height is width × 0.86627907; a cached width of 344 gives 298. The layout params are
            // replaced only when the cached width is positive.
            val height = (wideItemWidth * 0.86627907f).toInt()
            if (wideItemWidth > 0) {
                itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            }
            // Banners are bound only when liveActivityList is non-null, even though the left and
            // right lists are what get used.
            if (data.liveActivityList != null) {
                val brandSaleGoodsLeft = data.leftLiveActivityList
                firstBanner = itemView.findViewById(R.id.ec_sale_wares_first)// 获取第一个banner
                // A fresh status on each bind resets isReady to false until the banner starts
                // again.
                firstBanner?.let { bannerStatuses[it] = BannerStatus(listSize = brandSaleGoodsLeft?.size ?: 0) }
                val brandSaleGoodsRight = data.rightLiveActivityList
                secondBanner = itemView.findViewById(R.id.ec_sale_wares_second)// 获取第二个banner
                secondBanner?.let { bannerStatuses[it] = BannerStatus(listSize = brandSaleGoodsRight?.size ?: 0) }
                bindBanner(data, brandSaleGoodsLeft, firstBanner, senseKey)
                bindBanner(data, brandSaleGoodsRight, secondBanner, senseKey)
            }
            // The whole-card click passes a null good, so its click event logs the brand as "无".
            itemView.setOnClickListener {
                openSkipUrl(data, null, senseKey)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 添加扩展函数来检查View是否可见
     */
    fun View.isViewVisible(): Boolean {
        // A view with zero size or zero alpha counts as not visible. getLocalVisibleRect returning
        // false, meaning no part of the view is showing, also counts as not visible.
        if (width <= 0 || height <= 0) return false
        if (alpha <= 0f) return false
        val visibleRect = Rect()
        if (!getLocalVisibleRect(visibleRect)) return false
        // A view that is not VISIBLE still counts while its animation has fillAfter set.
        return (visibility != View.VISIBLE && animation?.fillAfter == true) || visibility == View.VISIBLE
    }
}
