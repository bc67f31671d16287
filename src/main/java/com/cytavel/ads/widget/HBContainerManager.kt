/*
 * Builds and refreshes the view that renders an ad slot's creatives, choosing a grid, a horizontal
 * list or a banner pager from the slot type. initView wires the chosen view to the ad view for
 * clicks and exposure. It also gives the view a TemplateHolderCreator backed by this manager's
 * template registry and click listener map. setCustomTemplate adds to that same registry, which
 * verifyData uses to drop creatives whose template is not registered. refreshUI then pushes a
 * bean's creatives and layout extras into whichever view initView produced.
 */
package com.cytavel.ads.widget

import android.graphics.Color
import android.view.View

import androidx.core.content.ContextCompat

import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.view.GridLayoutView
import com.cytavel.ads.base.view.banner.BannerViewPager
import com.cytavel.ads.base.view.banner.indicator.IndicatorView
import com.cytavel.ads.base.view.slidead.AdsRecyclerView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.dp2px
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.holder.TemplateHolderCreator
import com.cytavel.ads.template.manager.HBAdTemplateManager
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.majia.R

/**
 * 创意模板容器管理类，完成模板容器的初始化、刷新和自定义模版的设置及数据的校验
 */
class HBContainerManager {

    /**
     * Slot type codes for initView. Only GRID_AD and SCROLL_AD get dedicated containers; every
     * other value, including null, builds the banner pager.
     */
    companion object {
        const val BANNER_AD = 1 // 单图
        const val SPLASH_AD = 2 // 开屏
        const val INSERT_AD = 3 // 插屏
        const val VIDEO_AD = 4  // 视频
        const val BUOY_AD = 6 // 浮标
        const val ROLL_BANNER_AD = 7 // 滚动广告位
        const val GRID_AD = 8 // 矩阵广告位
        const val DIALOG_AD = 9 // 弹窗
        const val SCROLL_AD = 10 // 横滑
    }

    /**
     * Created on first use and shared by every holder creator built here and by verifyData.
     */
    private val templateManager: HBAdTemplateManager by lazy { HBAdTemplateManager() }
    /**
     * Keyed by template ID; registering the same ID twice keeps only the last listener.
     */
    private val clickListenerMap = hashMapOf<String, ITemplate.InsertClickListener>()

    fun initView(
        baseAdView: BaseAdView,
        slotType: Int? = BANNER_AD
    ): View {
        // Only HBContainerAdView carries indicator settings; other ad views fall back to the
        // default indicator style below.
        val indicatorConfig = if (baseAdView is HBContainerAdView) baseAdView.indicatorConfig else null

        // One holder creator per built view, reporting data changes, template loads and
        // interactions back to the ad view.
        val holderCreator = TemplateHolderCreator(templateManager).apply {
            setAdSourceBean(baseAdView.getAdSourceBean())
            setTemplateClickListenerMap(clickListenerMap)
            setOnTemplateDataChangedListener(baseAdView)
            setOnTemplateLoadListener(baseAdView)
            setOnTemplateInteractiveListener(baseAdView)
        }

        return when (slotType) {
            GRID_AD -> {
                GridLayoutView(baseAdView.context).apply {
                    parentContainer = baseAdView
                    this.adSourceBean = baseAdView.getAdSourceBean()
                    this.holderCreator = holderCreator
                    // These are starting values; refreshGridLayout replaces them with half the
                    // configured margins when the bean has extras.
                    horizontalSpacing = 8.dp2px
                    verticalSpacing = 4.dp2px
                    onGridLayoutViewListener = object : GridLayoutView.OnGridLayoutViewListener {
                        override fun onCellClick(view: View, index: Int, url: Any?) {
                            baseAdView.onAdClicked(view, index, url)
                        }

                        override fun onPageSelected(position: Int) {
                            baseAdView.onAdExposed(false, position)
                        }
                    }
                }
            }
            SCROLL_AD -> {
                AdsRecyclerView(baseAdView.context).apply {
                    parentContainer = baseAdView
                    setAdSourceBean(baseAdView.getAdSourceBean())
                    setHolderCreator(holderCreator)
                    clipChildren = false
                    clipToPadding = false

                    // A positive inner padding on the ad view overrides that side, while zero or
                    // negative keeps the list's own padding. For example, left 16 and right 0
                    // changes only the left side.
                    val paddingLeft: Int = baseAdView.innerPaddingLeft.toInt()
                    val paddingRight: Int = baseAdView.innerPaddingRight.toInt()
                    val left = if (paddingLeft > 0) paddingLeft else this.paddingLeft
                    val right = if (paddingRight > 0) paddingRight else this.paddingRight
                    setPadding(left, this.paddingTop, right, this.paddingBottom)

                    setOnItemClickListener(object : AdsRecyclerView.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int, url: Any?) {
                            baseAdView.onAdClicked(view, position, url)
                        }
                    })
                    setOnItemShowListener(object : AdsRecyclerView.OnItemShowListener {
                        override fun onItemShow(position: Int) {
                            baseAdView.onAdExposed(false, position)
                        }
                    })
                }
            }
            else -> {
                // The banner label lets the indicator setup below reach the pager, since inside
                // the IndicatorView apply block this refers to the indicator.
                BannerViewPager(baseAdView.context).apply banner@{
                    parentContainer = baseAdView
                    setAdSourceBean(baseAdView.getAdSourceBean())
                    setHolderCreator(holderCreator)
                    val configIndicator = IndicatorView(this.context).apply {
                        // The elvis default runs only when indicatorConfig is null, because
                        // otherwise the let block yields a non-null Unit.
                        indicatorConfig?.let {
                            setIndicatorColor(it.unSelectedIndicatorColor)
                                .setIndicatorSelectorColor(it.selectedIndicatorColor)
                                .setIndicatorStyle(0)
                                .setBottomMargin(it.bottomMargin)
                                .setIndicatorSpacing(it.horizontalSpace)

                            // Circle indicators use radius 2.5 with ratio 1. Any other type uses
                            // radius 1.2 with ratio 8, the same shape as the default style.
                            if (it.type == HBContainerAdView.IndicatorType.TYPE_CIRCLE) {
                                setIndicatorRadius(2.5f)
                                    .setIndicatorRatio(1f)
                            } else {
                                setIndicatorRadius(1.2f)
                                    .setIndicatorRatio(8f)
                            }

                            // Visibility is only switched off here, never explicitly on.
                            if (!it.indicatorVisible) {
                                this@banner.setIndicatorVisible(it.indicatorVisible)
                            }
                        } ?: this.setIndicatorColor(
                            ContextCompat.getColor(
                                this.context,
                                R.color.hb_ad_color_10a_12161a
                            )
                        )
                            .setIndicatorSelectorColor(Color.WHITE)
                            .setIndicatorStyle(0)
                            .setIndicatorRadius(1.2f)
                            .setIndicatorRatio(8f)
                    }

                    setIndicator(configIndicator)
                    setBannerPageChangeListener(object : BannerViewPager.OnBannerPageChangeListener {
                        override fun onCellClick(view: View, index: Int, url: Any?) {
                            baseAdView.onAdClicked(view, index, url)
                        }

                        override fun onPageSelected(position: Int) {
                            baseAdView.onAdExposed(false, position)
                        }
                    })

                }
            }
        }
    }

    /**
     * 刷新界面
     */
    fun refreshUI(view: View, adSourcesBean: HBAdSourcesBean?) {
        // Any view that is neither a grid nor a recycler view is cast to BannerViewPager, so it
        // must come from initView or the cast throws.
        if (view is GridLayoutView) {
            view.adSourceBean = adSourcesBean
            refreshGridLayout(view, adSourcesBean?.creative, adSourcesBean?.ext)
        } else if (view is AdsRecyclerView) {
            view.setAdSourceBean(adSourcesBean)
            refreshRecyclerView(view, adSourcesBean?.creative, adSourcesBean?.ext)
        } else {
            (view as BannerViewPager).apply {
                setAdSourceBean(adSourcesBean)
                refreshBanner(this, adSourcesBean?.creative, adSourcesBean?.ext)
            }
        }
    }

    /**
     * 注册自定义模板及点击监听
     */
    fun setCustomTemplate(
        templateId: String,
        template: Class<*>,
        templateClickListener: ITemplate.InsertClickListener? = null
    ) {
        // Registration goes to the shared template registry, so verifyData accepts creatives with
        // this ID from now on.
        templateManager.registerTemplate(templateId, template)
        templateClickListener?.let {
            clickListenerMap.put(templateId, it)
        }
    }

    /**
     * 校验数据：
     * 1、获得的广告数据至少有一个为当前版本支持的模版
     * 2、非支持的模版不进行渲染显示
     */
    fun verifyData(
        adSourcesBean: HBAdSourcesBean,
        success: (HBAdSourcesBean) -> Unit,
        fail: ((Int, String) -> Unit)?
    ) {
        // This also fails with code 1 when no template is registered, since no creative could pass
        // the filter below.
        if (adSourcesBean.creative.isNullOrEmpty() ||
            templateManager.getTemplateMap().isNullOrEmpty()
        ) {
            fail?.invoke(1, "创意列表为空！")
            return
        }

        // Keeps creatives whose template ID is registered, in their original order. For example,
        // creatives A, B and C with templates A and C registered leave A and C.
        val filterList =
            adSourcesBean.creative?.filter {
                templateManager.getTemplateMap().keys.contains(it.templateId)
            }
        if (filterList.isNullOrEmpty()) {
            fail?.invoke(3, "模版不匹配！")
            return
        }

        // The filtered list replaces the bean's creatives in place, so after success the caller's
        // bean holds only renderable creatives.
        adSourcesBean.creative = filterList
        success.invoke(adSourcesBean)
    }

    /**
     * 单图/轮播图刷新界面
     */
    private fun refreshBanner(
        viewPager: BannerViewPager,
        list: List<HBAdCreativeBean>?,
        adSourcesExtBean: HBAdSourcesBean.AdSourcesExtBean?
    ) {
        // Timing, autoplay and item ratio change only when extras are present; otherwise the pager
        // keeps its current settings.
        adSourcesExtBean?.let {
            // 设置轮播页面间隔时间
            viewPager.setAutoTurningTime(it.carouselTime)
            viewPager.setAutoPlay(it.autoCarousel)
            viewPager.setItemRatio(it.width, it.height)
        }

        // Pages are replaced and turning restarts only for a non-null list; a null list leaves the
        // old pages showing.
        list?.let {
            viewPager.setPages(it)
            viewPager.startTurning()
        }
    }

    /**
     * 矩阵图刷新界面
     */
    private fun refreshGridLayout(
        gridLayout: GridLayoutView,
        list: List<HBAdCreativeBean>?,
        adSourcesExtBean: HBAdSourcesBean.AdSourcesExtBean?
    ) {
        adSourcesExtBean?.let {
            gridLayout.spanCount = it.lineCount
            // Half of each configured margin is converted from dp, e.g. a horizontalMargin of 16
            // gives 8 dp of spacing.
            gridLayout.horizontalSpacing = (it.horizontalMargin / 2).dp2px
            gridLayout.verticalSpacing = (it.verticalMargin / 2).dp2px
            gridLayout.setItemRatio(it.gridWidth, it.gridHeight)
        }
        // Assigned even when null, unlike refreshBanner, which skips a null list.
        gridLayout.data = list
    }

    private fun refreshRecyclerView(
        recyclerView: AdsRecyclerView,
        list: List<HBAdCreativeBean>?,
        adSourcesExtBean: HBAdSourcesBean.AdSourcesExtBean?
    ) {
        // Container size, cell ratio and margin come from the extras in one chained call; without
        // extras the list keeps its previous layout.
        adSourcesExtBean?.let {
            recyclerView.setContainerRatio(it.width, it.height)
                .setItemRatio(it.gridWidth, it.gridHeight)
                .setHorizontalMargin(it.horizontalMargin)
        }
        // The data is set even when the list is null.
        recyclerView.setData(list)
    }

}
