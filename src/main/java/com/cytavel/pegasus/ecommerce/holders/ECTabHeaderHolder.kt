/*
 * Renders a RecyclerView header made of a TabLayout of category tabs and an optional carousel of
 * brand-sale acts. bindTabs builds the tabs once from tabBeans. Selecting a tab bolds its TextView
 * and posts the tab's bean and position to the listener. bindSuperBrandActInfo either hides the
 * carousel section or inflates the ViewStub on first use. It then splits the acts into pages of
 * three and hands them to a BannerViewPager, whose adapter fills each cell with brand info or an
 * ad, and whose page callback reports each brand act's exposure once. The lazily created
 * webStarter and bgDrawable are reused for every cell and click.
 */
package com.cytavel.pegasus.ecommerce.holders

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.imageloader.loadImage
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.exts.toPxFromInt
import com.cytavel.pegasus.ecommerce.listeners.IOnTabSelectedListener
import com.cytavel.pegasus.ecommerce.model.entity.ECSuperAct
import com.cytavel.pegasus.ecommerce.model.entity.ECSuperBrandActInfo
import com.cytavel.pegasus.ecommerce.model.entity.ECTabBean
import com.cytavel.pegasus.ecommerce.presenter.ECTabHeaderPresenterImpl
import com.cytavel.pegasus.ecommerce.ubt.ECommerceHomeUbt
import com.cytavel.pegasus.ecommerce.utils.FakeBoldSpan
import com.cytavel.pegasus.ecommerce.utils.TypefaceUtils
import com.cytavel.pegasus.ecommerce.view.banner.BannerViewPager
import com.cytavel.pegasus.ecommerce.view.banner.IBannerViewAdapter
import com.cytavel.pegasus.ecommerce.view.banner.indicator.IndicatorView
import com.cytavel.ads.widget.container.HBContainerAdView

/**
 * The holder registers itself as the TabLayout's selection listener, and the outer listener may be
 * null.
 */
class ECTabHeaderHolder(
    private val layoutInflater: LayoutInflater,
    view: View,
    private val listener: IOnTabSelectedListener?
) : RecyclerView.ViewHolder(view),
    TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {

    /**
     * Loaded once at construction from the item view's context; bindTabs reads it only when the
     * TabLayout has no tabs yet.
     */
    private val tabBeans = ECTabHeaderPresenterImpl.getTabList(view.context)
    private val webStarter: WebStarter by lazy { WebStarter.create(itemView.context) }
    /**
     * Vertical white-to-light-grey gradient, built on first use; this one instance is set as the
     * background of every banner cell.
     */
    private val bgDrawable by lazy {
        GradientDrawable().apply {
            colors = intArrayOf(
                Color.parseColor("#ffffff"),
                Color.parseColor("#F7F9FA")
            )

            gradientType = GradientDrawable.LINEAR_GRADIENT
            orientation = GradientDrawable.Orientation.TOP_BOTTOM
        }
    }

    /**
     * Stays null until the first non-empty bind inflates the ViewStub; it is kept here because a
     * ViewStub can only be inflated once.
     */
    private var pptmView: View? = null

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * Resets the font so that only the currently selected tab stays bold.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        (tab?.customView as? TextView)?.typeface = Typeface.DEFAULT
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            // A tab without an ECTabBean tag, or a null listener, makes the method return before
            // the bold typeface is applied.
            val item = tab.tag as? ECTabBean ?: return
            val currentListener = listener ?: return
            val tv = tab.customView as? TextView
            tv?.typeface =Typeface.DEFAULT_BOLD

            // post queues the callback on the view's message queue, so the listener runs after
            // TabLayout's selection call has returned.
            itemView.post {
                dispatchTabSelected(currentListener, item, tab)
            }
        }
    }

    private
    /**
     * Reads tab.position when the posted runnable runs, not when the tab was tapped.
     */
    fun dispatchTabSelected(
        listener: IOnTabSelectedListener,
        tabBean: ECTabBean,
        tab: TabLayout.Tab
    ) {
        val currentListener = listener
        val item = tabBean
        val position = tab.position
        currentListener.onTabSelected(item, position)
    }

    /**
     * Tabs are built only while the layout is empty, so rebinding a recycled holder keeps its
     * existing tabs and listener.
     */
    fun bindTabs(pageKey:String) {
        val tabLayout = itemView.findViewById<TabLayout>(R.id.tabLayout)
        val size = tabLayout.tabCount
        if (size == 0) {
            (tabLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                // The top margin is 10 for "WALLET_V3" and 8 for any other key, converted to
                // pixels by toPxFromInt and set only on the first build.
                topMargin = (if(pageKey == "WALLET_V3") 10 else 8).toPxFromInt()
            }
            tabLayout.removeAllTabs()
            // Clearing the listeners first means this holder is registered exactly once.
            tabLayout.clearOnTabSelectedListeners()
            tabLayout.addOnTabSelectedListener(this)

            tabBeans.forEachIndexed { _, item ->
                val tab = tabLayout.newTab()
                tab.text = item.tabName
                // The ColorStateList gives the first colour when the view is selected and the
                // second otherwise. The text is copied from tab.text.
                tab.customView = TextView(itemView.context).apply {
                    textSize=16f
                    setTextColor(
                        ColorStateList(arrayOf(
                                intArrayOf(android.R.attr.state_selected),
                                intArrayOf(android.R.attr.state_enabled)),
                            intArrayOf( Color.parseColor(
                                "#242729"
                            ), Color.parseColor("#5A6066"))
                        ))
                }.also { tv ->
                    tv.text = tab.text
                }
                // The tag carries the bean so that onTabSelected can retrieve it.
                tab.tag = item
                tabLayout.addTab(tab)
            }
        }
    }

	fun bindSuperBrandActInfo(ecSuperBrandActInfo: ECSuperBrandActInfo?, sceneKey: String) {
        val ecSuperActList = ecSuperBrandActInfo?.superActList
        // A null info or an empty list hides an already inflated section and returns without
        // inflating the stub.
        if(ecSuperBrandActInfo == null || ecSuperActList.isNullOrEmpty()){
            pptmView?.visibility =View.GONE
            return
        }
        pptmView?.visibility =View.VISIBLE
        // Group the acts into pages of three
        val pagerList = arrayListOf<ArrayList<ECSuperAct>>()
        ecSuperActList.forEachIndexed { index, ecSuperAct ->
            ecSuperAct.apply {
                // The index in the full list, not in the page, is the position used by exposure
                // and click tracking.
                _position = index
            }

            // For example, seven acts give indices 0–2, 3–5 and 6, which makes three pages, the
            // last holding a single act.
            if (index%3 == 0){
                val list =  arrayListOf<ECSuperAct>()
                list.add(ecSuperAct)
                pagerList.add(list)
            }else{
                pagerList.lastOrNull()?.add(ecSuperAct)
            }
        }
        // Reuses the view that was already inflated; otherwise it inflates the stub and caches the
        // result.
        val pptmView = (this.pptmView ?: itemView.findViewById<ViewStub>(R.id.viewStubPptm).inflate()).also {
            this.pptmView = it
        }
        val ivBg = pptmView.findViewById<ImageView>(R.id.ivBg)
        val ivTitle = pptmView.findViewById<ImageView>(R.id.ivTitle)
        // 大促通栏
        ivBg.loadImage(ecSuperBrandActInfo.backgroundUrl)
        Glide.with(itemView.context).load(ecSuperBrandActInfo.titleUrl).into(ivTitle)
        // Tapping the container logs the "more" click and opens brandActUrl.
        pptmView.findViewById<View>(R.id.flContainerGroup).setOnClickListener {
            onBrandMoreClick(sceneKey,this@ECTabHeaderHolder,ecSuperBrandActInfo,it)
        }
        // banner列表
        val loopViewPager = pptmView.findViewById<BannerViewPager>(R.id.loopViewPager)
        val indicatorView = pptmView.findViewById<IndicatorView>(R.id.indicatorView)
        indicatorView.setBottomMargin(12f).setIndicatorColor(Color.parseColor("#D3DAE0"))
            .setIndicatorSelectorColor(Color.parseColor("#F95151")).setIndicatorStyle(5)
            .setIndicatorRadius(1f).setIndicatorSelectedRadius(1f).setIndicatorSpacing(4f)
            .setIndicatorLineWidth(12f).setIndicatorSelectedLineWidth(16f).setIndicatorRatio(6f)
            .setIndicatorSelectedRatio(8f)

        loopViewPager.setItemRatio(351,140)//设置item图片宽高比

        loopViewPager.setAutoPlay(true)
        loopViewPager.setIndicator(indicatorView)
        // The indicator shows only with more than one page; for example, three acts make one page
        // and hide it.
        loopViewPager.setIndicatorVisible(pagerList.size>1)
        loopViewPager.setBannerPageChangeListener(object : BannerViewPager.OnBannerPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Reports only type 1 acts, and each act only once, because hasExposed stays set
                // on the shared act objects; a position outside pagerList reports nothing.
                pagerList.getOrNull(position)?.forEach { item ->
                    if(item.type!=1 || item.hasExposed){
                        return@forEach
                    }
                    item.hasExposed = true
                    val ecSuperBrandActInfo = item.actInfo
                    ECommerceHomeUbt.exposeBrandSale(sceneKey, item._position, ecSuperBrandActInfo?.activityIds,ecSuperBrandActInfo?.brandName)
                }
            }
            override fun onCellClick(view: View, index: Int, url: Any?) {
            }
        })
        loopViewPager.setBannerViewAdapter(object : IBannerViewAdapter {
            override fun getDataList(): List<List<ECSuperAct>>? {
                return pagerList
            }
            override fun getView(position: Int, data: Any): View? {
                // Each call inflates a fresh page. Acts are matched by index to the layout's
                // children, and acts beyond the child count are skipped.
                val parentLayout = layoutInflater.inflate(R.layout.ec_home_layout_banner_item, loopViewPager, false) as ViewGroup
                val size = (data as? List<*>)?.let { secondList->
                    secondList.forEachIndexed { index, any ->
                        if(index<parentLayout.childCount){
                            val childView = parentLayout.getChildAt(index)
                            childView.background = bgDrawable
                            val adsView = childView.findViewById<HBContainerAdView>(R.id.adsView)
                            val brandInfoGroup = childView.findViewById<ViewGroup>(R.id.brandInfoGroup)
                            val ecSuperAct = any as ECSuperAct
                            val brandActInfo = ecSuperAct.actInfo
                            val sspAdInfo = ecSuperAct.sspAdInfo
                            // Type 1 shows brandInfoGroup, type 2 shows adsView, and any other
                            // type hides the cell.
                            when(ecSuperAct.type){
                                1->{
                                    if(brandActInfo== null){
                                        // INVISIBLE rather than GONE keeps the cell's space, so
                                        // the neighbouring cells keep their places.
                                        childView.visibility = View.INVISIBLE
                                        childView.setOnClickListener(null)
                                    }else{
                                        childView.visibility = View.VISIBLE
                                        adsView.visibility = View.GONE
                                        brandInfoGroup.visibility = View.VISIBLE
                                        val ivCover = brandInfoGroup.findViewById<ImageView>(R.id.ivCover)
                                        ivCover.loadImage(brandActInfo.goodsPicUrl)
                                        val brandName = brandActInfo.brandName?:""
                                        val spannableString = SpannableString(brandName)
                                        // Applies FakeBoldSpan to the whole name; an empty name
                                        // gets a zero-length span.
                                        spannableString.setSpan(FakeBoldSpan(), 0, brandName.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                        brandInfoGroup.findViewById<TextView>(R.id.tvName).text = spannableString
                                        val tvButton = brandInfoGroup.findViewById<TextView>(R.id.tvButton)
                                        tvButton.typeface = TypefaceUtils.loadTypeface(itemView.context,"DINAlternate")
                                        tvButton.text =  brandActInfo.desc ?:""
                                        // A click first logs the brand-sale click with the act's
                                        // overall position, then opens brandLinkUrl.
                                        childView.setOnClickListener {
                                            ECommerceHomeUbt.clickBrandSale(sceneKey,ecSuperAct._position,brandActInfo.activityIds,brandActInfo.brandName)
                                            webStarter.setUrl(brandActInfo.brandLinkUrl).start()
                                        }
                                    }
                                }
                                2->{
                                    if(sspAdInfo == null){
                                        childView.visibility = View.INVISIBLE
                                        childView.setOnClickListener(null)
                                    }else{
                                        childView.visibility = View.VISIBLE
                                        adsView.visibility = View.VISIBLE
                                        brandInfoGroup.visibility = View.GONE

                                        // Ad cells get no cell-level click listener, which clears
                                        // any listener left from another type.
                                        childView.setOnClickListener(null)
                                        adsView.setAdUnitId(sspAdInfo.impid)
                                        adsView.loadPlaceholder(sspAdInfo )
                                    }
                                }
                                else->{
                                    childView.visibility = View.INVISIBLE
                                    childView.setOnClickListener(null)
                                }
                             }
                        }
                    }
                    // The number of acts on the page becomes size; data that is not a list gives
                    // 0.
                    secondList.size
                }?:0
                // Hide the cells left over when a page holds fewer acts than cells
                if(!(data as? List<*>).isNullOrEmpty() && size<parentLayout.childCount){
                    // For example, a page with one act and three child cells hides cells 1 and 2.
                    for(index in size until parentLayout.childCount){
                        val childView = parentLayout.getChildAt(index)
                        childView.visibility = View.INVISIBLE
                        childView.setOnClickListener(null)
                    }
                }
                return parentLayout
            }
        })
    }

    /**
     * pageKey receives the sceneKey from the click handler. The URL is opened through the holder's
     * lazily created webStarter.
     */
    private fun onBrandMoreClick(pageKey:String,holder: ECTabHeaderHolder, ecSuperBrandActInfo: ECSuperBrandActInfo,view:View) {
        ECommerceHomeUbt.clickBrandSaleMore(pageKey)
        holder.webStarter.setUrl(ecSuperBrandActInfo.brandActUrl).start()
    }
}
