/*
 * Shows a container ad inside a FrameLayout and rebuilds it whenever the view model publishes new
 * ad sources. A load call passes the ad unit id and tactics to the view model. The observer set up
 * in init accepts only emissions whose impid equals this view's tag. For each accepted emission,
 * hbContainerManager builds or reuses the container view, then verifies the data, then fills the
 * view. The result reaches the optional event listener. Corner radii are kept in one
 * HBItemRoudHelper and handed to the container on each rebuild. An optional close button, added
 * last, sits on top of the ad.
 */
package com.cytavel.ads.widget.container

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.cytavel.ads.adapters.IAdsResponseAdapter
import com.cytavel.ads.annotation.BindViewModel
import com.cytavel.ads.base.AdClickListener
import com.cytavel.ads.base.AdInteractiveListener
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.OnAdEventListener
import com.cytavel.ads.base.view.GridLayoutView
import com.cytavel.ads.base.view.banner.BannerViewPager
import com.cytavel.ads.base.view.slidead.AdsRecyclerView
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.provider.HBItemRoudHelper
import com.cytavel.ads.provider.ItemRoudMethodInterface
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.widget.HBAdViewModel
import com.cytavel.majia.R

import java.util.HashMap

import kotlin.ReplaceWith

class HBContainerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseAdView(
    context,
    attrs,
    defStyleAttr
), ItemRoudMethodInterface {
    /**
     * The init block reads this, so it must already be bound when init runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    @BindViewModel
    internal lateinit var viewModel: HBContainerAdViewModel

    /**
     * Stores every radius and stroke setting made through the ItemRoudMethodInterface overrides
     * below.
     */
    private val hbItemRoudHelper = HBItemRoudHelper(context, attrs)

    var indicatorConfig: IndicatorConfig? = null
    /**
     * The view made by hbContainerManager.initView and kept as child 0. It is null before the
     * first emission and after the close button is tapped.
     */
    private var containerView: View? = null
    
    /**
     * Null until setOnAdEventListener is called. Every notification uses a safe call, so without a
     * listener events are silently dropped.
     */
    private var adHBContainerAdViewEventListener: OnHBContainerAdViewEventListener? = null

    /** A close button over the ad (none when null); a tap removes the ad. */
    @set:JvmName("clipConfig")
    var clipConfig: ClipConfig? = null

    /**
     * The property setter is renamed to clipConfig on the JVM, so this explicit setter does not
     * clash with it. A new config takes effect only at the next refreshView.
     */
    fun setClipConfig(config: ClipConfig?) { clipConfig = config }

    private fun addCloseButton() {
        val config = clipConfig ?: return
        // refreshView calls this on every accepted emission, so the tag lookup stops a second
        // button being stacked.
        if (findViewWithTag<View>(CLOSE_TAG) != null) return
        val close = android.widget.ImageView(context).apply {
            tag = CLOSE_TAG
            setImageResource(config.closeResource)
            setOnClickListener {
                // Removes the container and the button together. Clearing containerView makes the
                // next emission build a fresh container through initView.
                this@HBContainerAdView.removeAllViews()
                containerView = null
                this@HBContainerAdView.visibility = View.GONE
            }
        }
        val params = FrameLayout.LayoutParams(config.width, config.height).apply {
            // With gravity END and sideCenter false, this gives END|TOP and a top margin of
            // mainShaftMargin. With sideCenter true it gives END|CENTER_VERTICAL and the top
            // margin is ignored (0).
            gravity = config.gravity or (if (config.sideCenter) android.view.Gravity.CENTER_VERTICAL else android.view.Gravity.TOP)
            topMargin = if (config.sideCenter) 0 else config.mainShaftMargin
            marginStart = config.sideShaftMargin
            marginEnd = config.sideShaftMargin
        }
        addView(close, params)
    }

    init {
        viewModel.adsSourcesBean.observe(lifecycleOwner) {
            // The tag is set by setAdUnitIdTag. For example, with tag "A", an emission with impid
            // "B" is ignored and nothing is rebuilt.
            if (tag != it.impid) return@observe

            refreshView(it.ext?.slotType)
            // On success the data is drawn before onAdLoaded fires. On failure the code and
            // message go through onExceptionListener.
            hbContainerManager.verifyData(it, { sources ->
                refreshData(sources)
                adHBContainerAdViewEventListener?.onAdLoaded()
            }, { errorCode, msg ->
                onExceptionListener(errorCode, msg)
            })
        }
    }

    /**
     * The bean is stored even when containerView is null, but nothing is drawn until a container
     * exists.
     */
    internal fun refreshData(adSourcesBean: HBAdSourcesBean){
        setAdSourcesBean(adSourcesBean)
        containerView?.let {
            hbContainerManager.refreshUI(it, adSourcesBean)
        }
    }

    private fun refreshView(type: Int?) {
        // The type is used only when no container exists or the current one has been displaced. A
        // different slotType on a later emission reuses the old container while it is still child
        // 0.
        if (null == containerView) {
            containerView = hbContainerManager.initView(this, type)
        }
        if (childCount == 0) {
            // The container fills the width (-1, MATCH_PARENT) and wraps its content in height
            // (-2, WRAP_CONTENT).
            addView(containerView, FrameLayout.LayoutParams(-1, -2))
        } else {
            if (getChildAt(0) != containerView) {
                containerView = hbContainerManager.initView(this,type)
                // Also removes any close button, which addCloseButton then adds back.
                removeAllViews()
                addView(containerView, FrameLayout.LayoutParams(-1, -2))
            }
        }

        // Runs after the container is in place so the helper reaches the current view. The close
        // button comes last so the FrameLayout draws it above the ad.
        setItemRoundCorner(hbItemRoudHelper)
        addCloseButton()

    }

    fun hasCache(adUnitId: String?): Boolean {
        return viewModel.hasCache(adUnitId)
    }

    override fun loadAdFormTactics(tactics: Tactics, any: Any?) {
        viewModel.loadAd(adUnitId, any, tactics, this)
    }

    override fun loadAdFormTactics(
        tactics: Tactics,
        any: Any? ,
        partnerData: HBAdSourcesBean?
    ) {

        // Same as the two argument overload, but also passes partnerData to the view model.
        viewModel.loadAd(adUnitId, any, tactics, this, partnerData)
    }


    /**
     * Only notifies the listener. Unlike onExceptionListener, it leaves the views in place.
     */
    fun loadFail(errorCode: Int, message: String?) {
        adHBContainerAdViewEventListener?.onAdFailedToLoad(errorCode,message)
    }

    override fun onExceptionListener(
        errorCode: Int,
        message: String,
        extra: HashMap<String, String>?
    ) {
        // Only error code 1 clears the displayed ad. Other codes keep what is shown and only
        // notify.
        if (errorCode == 1) {
            removeAllViews()
        }
        adHBContainerAdViewEventListener?.onAdFailedToLoad(errorCode,message)

        // The listener is notified before the base class handles the error.
        super.onExceptionListener(errorCode, message, extra)
    }

    override fun onInteractiveResult(adapter: IAdsResponseAdapter) {
        // The base class handles the result first, then the listener is told.
        super.onInteractiveResult(adapter)
        adHBContainerAdViewEventListener?.onAdInteractiveResult(adapter)
    }

    override fun setAdUnitIdTag(adUnitId: String?) {
        // This tag is the key the init observer compares with each emission's impid.
        tag = adUnitId
    }


    fun setCustomTemplate(
        templateId: String,
        template: Class<*>,
        templateClickListener: ITemplate.InsertClickListener? = null
    ): HBContainerAdView = apply {
        // Returns this so calls can be chained. The click listener defaults to null.
        hbContainerManager.setCustomTemplate(templateId, template, templateClickListener)
    }



    /**
     * The radius and stroke overrides only update the helper. refreshView passes the helper to the
     * container on each emission.
     */
    override fun setItemRadius(radiusDp: Float) {
        hbItemRoudHelper.setItemRadius(radiusDp)
    }

    override fun setItemRadiusTop(radiusDp: Float) {
        hbItemRoudHelper.setItemRadiusTop(radiusDp)
    }

    override fun setItemRadiusBottom(radiusDp: Float) {
        hbItemRoudHelper.setItemRadiusBottom(radiusDp)
    }

    override fun setItemRadiusLeft(radiusDp: Float) {
        hbItemRoudHelper.setItemRadiusLeft(radiusDp)
    }

    override fun setItemRadiusRight(radiusDp: Float) {
        hbItemRoudHelper.setItemRadiusRight(radiusDp)
    }

    override fun setItemRadiusTopLeft(radiusDp: Float) {
        hbItemRoudHelper.setItemRadiusTopLeft(radiusDp)
    }

    override fun setItemRadiusTopRight(radiusDp: Float) {
        hbItemRoudHelper.setItemRadiusTopRight(radiusDp)
    }

    override fun setItemRadiusBottomLeft(radiusDp: Float) {
        hbItemRoudHelper.setItemRadiusBottomLeft(radiusDp)
    }

    override fun setItemRadiusBottomRight(radiusDp: Float) {
        hbItemRoudHelper.setItemRadiusBottomRight(radiusDp)
    }

    override fun setItemRadius(
        radiusTopLeftDp: Float,
        radiusTopRightDp: Float,
        radiusBottomLeftDp: Float,
        radiusBottomRightDp: Float
    ) {
        hbItemRoudHelper.setItemRadius(
            radiusTopLeftDp,
            radiusTopRightDp,
            radiusBottomLeftDp,
            radiusBottomRightDp
        )
    }


    override fun setItemStrokeWidthColor(width: Float, radius: Float, strokeColor: Int) {
        hbItemRoudHelper.setItemStrokeWidthColor(width, radius, strokeColor)
    }

    /**
     * Only GridLayoutView, BannerViewPager and AdsRecyclerView containers receive the helper. A
     * null container or any other type is left unchanged.
     */
    fun setItemRoundCorner(itemHBItemRoudHelper: HBItemRoudHelper): HBContainerAdView =  apply{
        (containerView as? GridLayoutView)?.setItemRoundCorner(itemHBItemRoudHelper)
        (containerView as? BannerViewPager)?.setItemRoundCorner(itemHBItemRoudHelper)
        (containerView as? AdsRecyclerView)?.setItemRoundCorner(itemHBItemRoudHelper)

    }

    fun setOnAdEventListener(containerAdListener: OnHBContainerAdViewEventListener?)= apply{
        this@HBContainerAdView.adHBContainerAdViewEventListener = containerAdListener
        // The same object is also registered as the click listener, since this listener type
        // implements AdClickListener.
        this@HBContainerAdView.setOnAdClickListener(containerAdListener)
    }

    /**
     * Every callback has an empty body, so subclasses override only the events they need.
     */
    open class OnHBContainerAdViewEventListener : OnAdEventListener(),
        AdClickListener, AdInteractiveListener {
        /**
         * Superseded by the overload that also receives the clicked view.
         */
        @Deprecated("", ReplaceWith("onAdClicked(view,position, creative)"))
        override fun onAdClicked(position: Int, creative: HBAdCreativeBean) {
        }

        override fun onAdClicked(view: View, position: Int, creative: HBAdCreativeBean) {
        }

        override fun onAdInteractiveResult(adapter: IAdsResponseAdapter) {
        }
    }

    /**
     * Gives this view its own view-model type, with no members beyond HBAdViewModel.
     */
    class HBContainerAdViewModel() : HBAdViewModel()

    class IndicatorConfig(context: Context) {

        /**
         * The unselected colour comes from a resource, so it needs a Context, while the selected
         * colour is a fixed int.
         */
        var unSelectedIndicatorColor =
            ContextCompat.getColor(context, R.color.hb_ad_color_10a_12161a)
        var selectedIndicatorColor = -0x1

        var type = IndicatorType.TYPE_BAR
        var bottomMargin: Float =8f
        var horizontalSpace: Float =10f

        var indicatorVisible = true
    }

    /**
     * The close button: side ([gravity] START or END), picture, size (px), margin from the top
     * ([mainShaftMargin]) and from the side ([sideShaftMargin]), vertically centred when [sideCenter].
     */
    class ClipConfig {
        @set:JvmName("gravity") var gravity = android.view.Gravity.END
        @set:JvmName("closeResource") var closeResource = 0
        @set:JvmName("width") var width = 0
        @set:JvmName("height") var height = 0
        @set:JvmName("mainShaftMargin") var mainShaftMargin = 0
        @set:JvmName("sideShaftMargin") var sideShaftMargin = 0
        @set:JvmName("sideCenter") var sideCenter = false
        @set:JvmName("iconInternalContainer") var iconInternalContainer = true

        /**
         * Each property setter is renamed (for example, width) so these explicit setX functions do
         * not clash with it on the JVM. gravity and sideShaftMargin have no such function, so Java
         * callers set them through gravity(...) and sideShaftMargin(...).
         */
        fun setWidth(value: Int) { width = value }
        fun setHeight(value: Int) { height = value }
        fun setMainShaftMargin(value: Int) { mainShaftMargin = value }
        fun setCloseResource(value: Int) { closeResource = value }
        fun setSideCenter(value: Boolean) { sideCenter = value }
        fun setIconInternalContainer(value: Boolean) { iconInternalContainer = value }
    }

    /**
     * IndicatorConfig defaults to TYPE_BAR.
     */
    enum class IndicatorType {
        TYPE_CIRCLE,
        TYPE_BAR
    }

    companion object {
        /**
         * Used both to mark the close button and to find it, which keeps only one button in place.
         */
        private const val CLOSE_TAG = "hb_ad_clip_close"
    }

}
