/*
 * Hosts one ad slot as an abstract frame layout that holds an ad-sources bean and reports its
 * impressions, clicks and errors, while subclasses do the actual loading. During construction it
 * reads adUnitId from XML attributes, registers itself with the lifecycle owner on the main
 * thread, and injects a ViewModel into an annotated field. Every load entry point maps to a
 * Tactics value and ends in loadAdFormTactics, and subclasses then store the result through
 * setAdSourcesBean. All reporting resolves a creative through getAdCreativeBean, which stamps its
 * tracker before anything is sent.
 */
package com.cytavel.ads.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import com.cytavel.ads.adapters.IAdsResponseAdapter
import com.cytavel.ads.annotation.BindViewModel
import com.cytavel.ads.base.http.request.info.ExtendGeoInfo
import com.cytavel.ads.base.view.RatioFrameLayout
import com.cytavel.ads.base.viewmodel.factory.ViewModelFactory
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.reporter.ExtendParams
import com.cytavel.ads.reporter.HBReporterManager
import com.cytavel.ads.template.IOnTemplateDataChangedListener
import com.cytavel.ads.template.IOnTemplateInteractiveListener
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.ads.widget.HBContainerManager
import com.cytavel.hellobikeatlas.R
import java.lang.reflect.Field

abstract class BaseAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RatioFrameLayout(context, attrs, defStyleAttr),

    AdExceptionListener, IMvmView, IOnTemplateDataChangedListener,
    IOnTemplateInteractiveListener, ITemplate.IOnTemplateLoadListener {

    companion object {

        /**
         *  上报点击
         * **/
        fun exportClick(
            context: Context,
            creativeBean: HBAdCreativeBean
        ) {
            //上传
            HBReporterManager.reportClicked(context, creativeBean)

            // The HBReporterManager click report is always sent; a creative without a tracker
            // skips only the UBT event.
            val adTracker = creativeBean.tracker ?: return

            // When no UBT report implementation is configured, the safe call skips the event.
            AdsUtil.adsConfig.getAdUbtReportImpl()?.addAdViewClickEvent(
                adTracker.pageId,
                adTracker.moduleId,
                adTracker.transformMap()
            )
        }

        /**
         * Works like exportClick but merges business info into the tracker map, so a busInfo entry
         * overwrites a tracker key of the same name.
         */
        fun exportClickWithBusInfo(
            context: Context,
            creativeBean: HBAdCreativeBean,
            extend: ExtendParams
        ) {
            HBReporterManager.reportClickedWithBusInfo(context, creativeBean, extend)

            val adTracker = creativeBean.tracker ?: return
            val map = adTracker.transformMap()
            // A null or empty busInfo leaves the tracker map unchanged.
            extend.busInfo?.takeIf { it.isNotEmpty() }?.let {
                map.putAll(it)
            }
            AdsUtil.adsConfig.getAdUbtReportImpl()?.addAdViewClickEvent(
                adTracker.pageId,
                adTracker.moduleId,
                map
            )
        }
    }

    private var mOnAdDataChangedListener: IOnAdDataChangedListener? = null

    private var adClickListener: AdClickListener? = null

    @JvmField
    protected var adSourcesBean: HBAdSourcesBean? = null
    @JvmField
    var adUnitId: String? = null

    /**
     * Lazy, so HBContainerManager is created only when hbContainerManager is first read.
     */
    private val hbContainerManagerDelegate = lazy { HBContainerManager() }

    init {
        // The XML value goes through setAdUnitId, so the abstract setAdUnitIdTag runs while the
        // base class is still initialising, before subclass property initializers; implementations
        // must not depend on subclass fields.
        attrs?.let { attributeSet ->
            context.obtainStyledAttributes(attributeSet, R.styleable.BaseAdView).let { typeArray ->
                setAdUnitId(typeArray.getString(R.styleable.BaseAdView_adUnitId))
                // The typed array is recycled once the single attribute has been read.
                typeArray.recycle()
            }
        }
        // Lets child views draw outside this layout's bounds.
        clipChildren = false

        // If getLifecycleOwner throws, the error is only printed and the view receives no
        // lifecycle callbacks.
        kotlin.runCatching {
            // Adding an observer must happen on the main thread, so a view built on another thread
            // posts the registration instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                getLifecycleOwner().lifecycle.addObserver(this)
            }
            else {
                Handler(Looper.getMainLooper()).post {
                    getLifecycleOwner().lifecycle.addObserver(this)
                }
            }
        }.onFailure { t ->
            t.printStackTrace()
        }

        // Runs after lifecycle registration, so the ViewModel factory sees a fully registered
        // view.
        initViewModel()
    }

    override fun onExceptionListener(
        errorCode: Int,
        message: String,
        extra: HashMap<String, String>?
    ) {
        onAdException(errorCode, message, extra)
    }

    fun onAdException(
        errorCode: Int,
        message: String,
        extra: HashMap<String, String>?
    ) {
        // The base fields are set first and extra is merged last, so extra can override code,
        // message, categoryId or adUnitId.
        val map = hashMapOf(
            "code" to errorCode.toString(),
            "message" to message,
            "categoryId" to "market"
        )

        // A null or empty unit id is left out of the map.
        adUnitId?.takeIf { it.isNotEmpty() }?.let {
            map["adUnitId"] = it
        }
        extra?.let {
            map.putAll(extra)
        }

        AdsUtil.adsConfig.getAdUbtReportImpl()?.addAdViewExceptionEvent(
            map
        )
    }

    protected fun setAdSourcesBean(adSourcesBean: HBAdSourcesBean?) {
        this.adSourcesBean = adSourcesBean
    }

    fun getAdSourceBean(): HBAdSourcesBean? {
        return this.adSourcesBean
    }


    abstract fun setAdUnitIdTag(adUnitId: String?)
    /**
     * Returns this so calls can be chained.
     */
    fun setAdUnitId(adUnitId: String?): BaseAdView {
        this.adUnitId = adUnitId
        setAdUnitIdTag(adUnitId)
        return this
    }

    fun getAdUnitId(): String? {
        return this.adUnitId
    }

    protected fun getAdSourcesBean(): HBAdSourcesBean? {
        return this.adSourcesBean
    }

    fun setOnAdClickListener(clickListener: AdClickListener?) {
        this.adClickListener = clickListener
    }

    fun setOnAdDataChangedListener(listener: IOnAdDataChangedListener) {
        this.mOnAdDataChangedListener = listener
    }

    /**
     * Returns null for a missing list or an out-of-range index, for example index 2 with two
     * creatives, so callers quietly skip reporting. Each call refills the tracker and stamps a
     * fresh event time.
     */
    private fun getAdCreativeBean(index: Int): HBAdCreativeBean? {
        val creative = adSourcesBean?.creative
        if (creative == null) {
            return null
        }
        if (index < 0 || index >= creative.size) {
            return null
        }
        return creative[index].fillTracker(adSourcesBean?.ext, index).apply {
            tracker?.apply {
                impId = getAdUnitId()
                adSourcesTraceId = getAdSourcesBean()?.traceId
                adSourcesTimestamp = getAdSourcesBean()?.timestamp
                adSourcesEventTime = System.currentTimeMillis().toString()
            }
        }
    }

    /**
     * Copies each extra entry over the tracker map before the UBT expose event is sent.
     */
    fun buryExposeEvent(position: Int = 0, extra: Map<String, String>? = null) {
        val adCreativeBean = getAdCreativeBean(position) ?: return
        val adTracker = adCreativeBean.tracker ?: return

        val hashMap = adTracker.transformMap()

        if (extra != null) {
            for (key in extra.keys) {
                extra[key]?.let {
                    hashMap[key] = it
                }
            }
        }
        AdsUtil.adsConfig.getAdUbtReportImpl()?.addAdViewModelExposeEvent(
            adTracker.pageId, adTracker.moduleId, hashMap
        )
    }

    /**
     *  上报曝光
     * **/
    fun onAdExposed(isRealTime: Boolean, position: Int = 0) {
        // The impression is reported first, then buryExposeEvent resolves the creative again, so
        // its tracker gets a second, later event time.
        val adCreativeBean = getAdCreativeBean(position) ?: return
        HBReporterManager.reportImpression(
            context, isRealTime, adCreativeBean
        )
        buryExposeEvent(position)
    }

    fun hasAdClickUrl(position: Int = 0): Boolean {
        val adCreativeBean = getAdCreativeBean(position) ?: return false
        // A blank link counts as having no click URL.
        return !adCreativeBean.link.isNullOrBlank()
    }
    /**
     *  上报点击
     * **/
    fun onAdClicked(
        view: View,
        position: Int = 0,
        url: Any? = null
    ) {
        val adCreativeBean = getAdCreativeBean(position) ?: return
        // Only a non-empty String replaces the link, and the creative is changed in place, so the
        // click report and the listener both see the new URL; other types are ignored.
        if (url is String && url.isNotEmpty()) {
            adCreativeBean.link = url
        }

        exportClick(context, adCreativeBean)

        // The listener is notified only after reporting.
        adClickListener?.onAdClicked(view, position, adCreativeBean)
    }

    override fun onTemplateLoadSuccess(template: ITemplate) {
    }

    /**
     * Only a runtime MutableList is updated. The first creative whose id and templateGuid both
     * match is replaced, and the listener is notified only if a replacement happened. Any
     * exception is printed and swallowed.
     */
    override fun onTemplateDataChanged(creativeBean: HBAdCreativeBean) {
        val creative = adSourcesBean?.creative
        if (creative is MutableList<HBAdCreativeBean>) {
            if (creative.isEmpty()) {
                return
            }
            kotlin.runCatching {
                var isNeedNotify = false
                for (i in 0 until creative.size) {
                    val item = creative[i]
                    if (item.id == creativeBean.id
                        && item.templateGuid == creativeBean.templateGuid
                    ) {
                        creative[i] = creativeBean
                        isNeedNotify = true
                        break
                    }
                }
                if (isNeedNotify) {
                    mOnAdDataChangedListener?.let {
                        it.onAdDataChanged(adSourcesBean!!)
                    }
                }
            }.onFailure {
                it.printStackTrace()
            }
        }
    }

    override fun onTemplateLoadFailed(
        code: Int,
        message: String?,
        extra: HashMap<String, String>?
    ) {
        // A null message is replaced with the fixed template-binding failure text.
        onAdException(code, message ?: "模版数据绑定失败!", extra)
    }

    override fun onInteractiveResult(adapter: IAdsResponseAdapter) {
    }

    /**
     * Unregisters from the lifecycle; overrides should call super so the observer is removed.
     */
    open fun onDestroy() {
        getLifecycleOwner().lifecycle.removeObserver(this@BaseAdView)
    }

    /**
     * The private annotated handlers only forward to open hooks, so subclasses override onResume,
     * onPause and onStop rather than the handlers.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun resume() {
        onResume()
    }

    open fun onResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun pause() {
        onPause()
    }

    open fun onPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun stop() {
        onStop()
    }

    open fun onStop() {

    }

    /**
     * On ON_DESTROY the view calls onDestroy, which removes this observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun destroy() {
        onDestroy()
    }

    private fun initViewModel() {
        // javaClass.fields lists only public fields, inherited ones included. Only the first
        // annotated field is assigned, and nothing happens when none is annotated.
        javaClass.fields
            .filter { it.isAnnotationPresent(BindViewModel::class.java) }
            .also {
                it.getOrNull(0)?.apply {
                    isAccessible = true
                    set(this@BaseAdView, initViewModel(this))
                }
            }
    }

    /**
     * 对于ViewModel中的参数初始化，则是调用ViewModelFactory中的创建ViewModel的方法
     *
     * @param field 带有BindViewModel注解的字段
     */
    private fun initViewModel(field: Field): ViewModel {
        //调用ViewModelFactory中的初始化ViewModel对象
        return ViewModelFactory.createViewModel(this, field)
    }

    override fun getLifecycleOwner(): LifecycleOwner {
        // super<IMvmView> selects IMvmView's implementation among the supertypes.
        return super<IMvmView>.getLifecycleOwner()
    }

    @JvmOverloads
    fun loadAd(any: Any? = null) {
        // Network only.
        loadAdFormTactics(Tactics.ReadNet, any)
    }

    fun loadAdAndCache(any: Any? = null) {
        // Network, with caching.
        loadAdFormTactics(Tactics.ReadNetAndCache, any)
    }

    fun loadAdAndCacheFromAssignLocation(
        cityCode: String,
        adCode: String
    ) {
        // The city and ad codes are wrapped in an ExtendGeoInfo and passed on as the untyped
        // argument.
        loadAdAndCache(
            ExtendGeoInfo(
                poiCityCode = cityCode,
                poiAdCode = adCode,
            )
        )
    }

    fun loadAdFromAssignLocation(
        cityCode: String,
        adCode: String
    ) {
        loadAd(
            ExtendGeoInfo(
                poiCityCode = cityCode,
                poiAdCode = adCode,
            )
        )
    }

    fun loadCacheAndNetAd(any: Any? = null) {
        // Cache first, then network.
        loadAdFormTactics(Tactics.ReadCacheAndNet, any)
    }

    fun loadCacheAd(any: Any? = null) {
        // Cache only.
        loadAdFormTactics(Tactics.ReadCache, any)
    }

    fun loadPlaceholder(partnerData: HBAdSourcesBean?, any: Any? = null) {
        // Partner data is passed only to the three-argument overload.
        loadAdFormTactics(Tactics.ReadPartner, any, partnerData)
    }

    /**
     * Subclasses implement the actual load; any is an untyped extra such as ExtendGeoInfo.
     */
    abstract fun loadAdFormTactics(
        tactics: Tactics,
        any: Any?
    )

    /**
     * The default drops partnerData, so a subclass must override this overload for ReadPartner to
     * use the supplied bean.
     */
    open fun loadAdFormTactics(
        tactics: Tactics,
        any: Any?,
        partnerData: HBAdSourcesBean?
    ) = loadAdFormTactics(tactics, any)

    /**
     * Reading this property triggers the lazy creation.
     */
    protected val hbContainerManager
        get() = hbContainerManagerDelegate.value
}
