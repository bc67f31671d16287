/*
 * Hosts a banner pager built by hbContainerManager and fills it with ad source data that arrives
 * through a bound view model. The constructor creates the corner-rounding helper, then the pager,
 * then subscribes to the view model, and it must keep that order because the pager setup
 * dereferences the helper. Loads go through loadAdFormTactics into the view model. Each emitted
 * HBAdSourcesBean is dropped unless its impid equals this view's tag, which setAdUnitIdTag sets. A
 * matching bean is verified, then either rendered through refreshData or reported to the listener
 * as a failure. The fluent setters forward to the pager and return this for chaining.
 */
package com.cytavel.ads.widget.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.ads.annotation.BindViewModel
import com.cytavel.ads.base.AdClickListener
import com.cytavel.ads.base.AdExceptionListener
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.OnAdEventListener
import com.cytavel.ads.base.view.banner.BannerViewPager
import com.cytavel.ads.base.view.banner.indicator.Indicator
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.provider.HBItemRoudHelper
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.widget.HBAdViewModel
import com.cytavel.ads.widget.HBContainerManager
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 主站Banner广告控件
 */

@Deprecated(
    message = "",
    replaceWith = ReplaceWith(expression = "HBContainerAdView")
)
class HBBannerAdView : BaseAdView {

    /**
     * This is lateinit, so it must be assigned before the constructor body reaches initObserver;
     * otherwise reading it throws UninitializedPropertyAccessException.
     */
    @BindViewModel
    internal lateinit var viewModel: HBBannerAdViewModel
    private var viewPager: BannerViewPager? = null
    private var adBannerEventListener: OnAdBannerEventListener? = null

    /**
     * init Item's round of In activity
     */
    private var hbItemRoudHelper: HBItemRoudHelper? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        // This must run before initViewPager, which reads the helper with !! and would throw if it
        // were still null.
        hbItemRoudHelper = HBItemRoudHelper(context, attrs)
        initViewPager()
        initObserver()
    }

    private fun initObserver() {
        viewModel.getAdsSourcesBean().observe(getLifecycleOwner()) {
            // The view model can emit beans for other ad units, so only data whose impid equals
            // this view's tag is handled.
            if (tag != it.impid) {//防止别的banner数据干扰
                return@observe
            }
            // verifyData either hands back partner data to render or gives an error code and
            // message, which loadFail forwards to the listener.
            hbContainerManager.verifyData(it,
                { partnerData ->
                    refreshData(partnerData)
                },
                { code, msg ->
                    loadFail(code, msg)
                })
        }
    }

    private fun initViewPager() {
        // An existing pager is detached only when this view is its parent, so a rebuild never
        // leaves two pagers attached.
        if (viewPager != null) {
            if (this == viewPager!!.parent) {
                removeView(viewPager)
                viewPager = null
            }
        }
        viewPager = hbContainerManager.initView(this, VERTICAL) as BannerViewPager
        viewPager!!.parentContainer = this
        viewPager!!.setItemRoundCorner(hbItemRoudHelper!!)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the pager fills the width and sizes its
        // height to its content.
        addView(viewPager, FrameLayout.LayoutParams(-1, -2))
    }

    /**
     * The bean is stored on the base view before the pager is redrawn. A null bean is also stored
     * and then passed on to refreshUI.
     */
    internal fun refreshData(adSourcesBean: HBAdSourcesBean?) {
        setAdSourcesBean(adSourcesBean)
        if (viewPager != null) {
            hbContainerManager.refreshUI(viewPager!!, adSourcesBean)
        }
    }

    fun hasCache(adUnitId: String?): Boolean {
        return viewModel.hasCache(adUnitId)
    }

    override fun loadAdFormTactics(tactics: Tactics, adAccount: Any?) {
        viewModel.loadAd(adUnitId, adAccount, tactics, this)
    }

    /**
     * Unlike the two-argument overload, this one also passes partner data that the caller already
     * has on to the view model.
     */
    override fun loadAdFormTactics(tactics: Tactics, adAccount: Any?, partnerData: HBAdSourcesBean?) {
        viewModel.loadAd(adUnitId, adAccount, tactics, this, partnerData)
    }

    fun loadFail(errorCode: Int, errorMsg: String?) {
        adBannerEventListener?.onAdFailedToLoad(errorCode, errorMsg)
    }

    override fun setAdUnitIdTag(adUnitId: String?){
        tag = adUnitId
    }
    /**
     * For code 1, the banner is refreshed with null first. The banner listener is then told, and
     * the base handling runs last.
     */
    override fun onExceptionListener(errorCode: Int, errorMsg: String, extra: HashMap<String, String>?) {
        // error code 1: no ad sources, clear the banner
        if (errorCode == 1) {
            refreshData(null)
        }
        adBannerEventListener?.onAdFailedToLoad(errorCode, errorMsg)
        super.onExceptionListener(errorCode, errorMsg, extra)
    }

    /**
     * set custom creative template
     */
    fun setCustomTemplate(templateId: String, template: Class<*>, templateClickListener: ITemplate.InsertClickListener? = null): HBBannerAdView {
        hbContainerManager.setCustomTemplate(templateId, template, templateClickListener)
        return this
    }

    /**
     * set indicator
     */
    fun setIndicator(indicator: Indicator?): HBBannerAdView {
        viewPager?.let { it.setIndicator(indicator) }
        return this
    }

    /**
     * Set the [HBBannerAdView] lifecycle callback
     *
     * @param bannerAdListener
     * [OnAdBannerEventListener]
     */
    fun setOnAdEventListener(bannerAdListener: OnAdBannerEventListener?): HBBannerAdView {
        adBannerEventListener = bannerAdListener
        // The same object is registered as the click listener too, since OnAdBannerEventListener
        // also implements AdClickListener.
        setOnAdClickListener(bannerAdListener)
        return this
    }

    /**
     * Scroll direction
     *
     * @param orientation one of
     * [HORIZONTAL]
     * [VERTICAL]
     */
    fun setOrientation(@Orientation orientation: Int): HBBannerAdView {
        // Like the other pager setters, this does nothing if the pager is null, but the
        // constructor always creates one.
        viewPager?.let { it.setOrientation(orientation) }
        return this
    }

    /**
     * ViewPager to ListView or RecyclerView
     */
    fun setParentRecycleView(rv: RecyclerView): HBBannerAdView {
        viewPager?.let { it.setParentRecycleView(rv) }
        return this
    }

    /**
     * ViewPager to NestedScrollView
     */
    fun setParentScrollView(scrollView: NestedScrollView): HBBannerAdView {
        viewPager?.let { it.setParentScrollView(scrollView) }
        return this
    }

    /**
     * With SOURCE retention, this marker is dropped from compiled classes.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Orientation

    /**
     *  [HBAdViewModel]
     */
    class HBBannerAdViewModel : HBAdViewModel()

    /**
     * Both click callbacks have empty defaults, so a subclass overrides only the events it needs.
     */
    open class OnAdBannerEventListener : OnAdEventListener(), AdClickListener {

        @Deprecated(
            message = "",
            replaceWith = ReplaceWith(expression = "onAdClicked(view,position, creative)")
        )
        override fun onAdClicked(position: Int, creative: HBAdCreativeBean) {
        }

        override fun onAdClicked(view: View, position: Int, creative: HBAdCreativeBean) {}
    }

    /**
     * These are the values setOrientation accepts. initViewPager always builds the pager with
     * VERTICAL.
     */
    companion object {
        /**
         * 横向
         */
        const val HORIZONTAL = 0

        /**
         * 纵向
         */
        const val VERTICAL = 1
    }
}
