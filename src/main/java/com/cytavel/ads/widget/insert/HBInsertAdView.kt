/*
 * Shows an ad as a dialog. Its view model loads ad sources and keeps only the first creative,
 * after preloading that creative's image if it has one. The observer then builds a template view
 * for that creative, sizes it from the ad's width and height, and wraps it in a dialog that is
 * passed to the listener. Dismissing the dialog, and any failure along the way, ends in onDestroy,
 * which detaches the observer. The tag must be set through setAdUnitIdTag before data arrives, or
 * no emission is accepted.
 */
package com.cytavel.ads.widget.insert

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.cytavel.ads.adapters.IAdsResponseAdapter
import com.cytavel.ads.annotation.BindViewModel
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.download.HBDownloadManager
import com.cytavel.ads.ext.logd
import com.cytavel.ads.ext.OnLazyClickListener
import com.cytavel.ads.feedback.FeedbackInterface
import com.cytavel.ads.template.HBDSLActivityTemplate
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.holder.TemplateHolderCreator
import com.cytavel.ads.template.manager.HBAdTemplateKeys
import com.cytavel.ads.template.manager.HBAdTemplateManager
import com.cytavel.ads.widget.HBAdViewModel
import com.cytavel.ads.widget.IOnAdContainerHandler
import com.cytavel.ads.widget.IOnTemplateClickListener
import com.cytavel.ads.widget.insert.dialog.HBAdvertDialog

class HBInsertAdView @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) : BaseAdView(context, attrs, defStyleAttr), FeedbackInterface, IOnAdContainerHandler {

    /**
     * Set by setOnAdInsertEventListener; every callback is skipped while it is null.
     */
    private var adInsertEventListener: AdInsertEventListener? = null

    /**
     * Non-null once a dialog is built, which also stops the observer from building a second one.
     */
    private var iDialog: Dialog? = null

    @BindViewModel
    internal lateinit var viewModel: InsertViewModel

    private val templateManager: HBAdTemplateManager by lazy {
        HBAdTemplateManager.create(HBAdTemplateKeys.PAGE_TYPE_INSERT)
    }

    /**
     * Accepts an emission only when its impid equals this view's tag and no dialog exists yet.
     */
    private val observer = Observer<HBAdSourcesBean> {
        if (tag == it.impid && iDialog == null) {
            createChildView(it)
        }
    }

    init {
        // Observing here means results from any load call reach createChildView; onDestroy removes
        // this observer again.
        viewModel.adsSourcesBean.observe(lifecycleOwner, observer)
    }

    /**
     * Fails with code 3 when no templates are registered or none match a creative's templateId,
     * and with code 1 when the creative list is empty; otherwise it builds the template for the
     * first creative asynchronously.
     */
    private fun createChildView(it: HBAdSourcesBean) {
        adSourcesBean = it
        if (templateManager.templateMap.isNullOrEmpty()) {
            onExceptionListener(3, "模版列表为空！")
            return
        }
        val creative = it.creative
        if (creative.isNullOrEmpty()) {
            onExceptionListener(
                1, "创意列表为空！")
            return
        }
        val ads = ArrayList<HBAdCreativeBean>()
        for (creativeBean in creative) {
            if (templateManager.templateMap.keys.contains(creativeBean.templateId)) {
                ads.add(creativeBean)
            }
        }
        if (ads.isEmpty()) {
            onExceptionListener(3, "模版不匹配！")
            return
        }
        // The first creative in the source list is used, not the first entry of the filtered list.
        val creativeBean = creative[0]
        TemplateHolderCreator(templateManager)
            .setOnTemplateLoadListener(object : ITemplate.IOnTemplateLoadListener {
                override fun onTemplateLoadFailed(code: Int, message: String?, extra: HashMap<String, String>?) {
                    onExceptionListener(
                        code,
                        message ?: "模版数据绑定失败!")
                }

                override fun onTemplateLoadSuccess(t: ITemplate) {
                    createDialog(t, it)
                }
            })
            .setAdSourceBean(it)
            .createTemplate(context, 0, creativeBean, this, this)

    }

    /**
     * Needs a non-null template view and positive ext width and height; otherwise it fails with
     * code 9 before anything is added or shown.
     */
    private fun createDialog(t: ITemplate, it: HBAdSourcesBean) {
        val view = t.view
        if (view == null) {
            onExceptionListener(9, "创建View失败！")
            return
        }
        // Clears any earlier child so the container holds only this template.
        removeAllViews()
        val ext = it.ext
        val width = ext?.width ?: 0
        val height = ext?.height ?: 0
        val viewWidth: Int
        // Height is always the chosen width divided by the ad's aspect ratio, so the ad's
        // proportions are kept.
        if (width > 0 && height > 0) {
            if (view is HBDSLActivityTemplate) {
                // Scales the ad's own width against a 750-wide reference: on a 1080 px screen, ext
                // 600x800 gives width 864 and height 864 / 0.75 = 1152.
                val layoutWidth = (context.resources.displayMetrics.widthPixels) * (width / 750.0)
                viewWidth = layoutWidth.toInt()
                view.layoutParams =
                    ViewGroup.LayoutParams(viewWidth, (layoutWidth / (width * 1.0f / height)).toInt())
            } else {
                // Other templates take a fixed share of screen width: 1080 × 0.792 = 855.36, so
                // width 855 and, for 600x800, height 1140.
                val layoutWidth = (context.resources.displayMetrics.widthPixels) * 0.792
                viewWidth = layoutWidth.toInt()
                view.layoutParams =
                    ViewGroup.LayoutParams(viewWidth, (layoutWidth / (width * 1.0f / height)).toInt())
            }
        } else {
            onExceptionListener(
                9, "图片宽高不能为0")
            return
        }
        addView(view)
        adInsertEventListener?.onAdLoaded()
        val dialog = HBAdvertDialog.newInstance(this, viewWidth, adUnitId)

        // Exposure is reported when the dialog appears, not when the view is built.
        dialog.setOnShowListener {
            onAdExposed(true)
        }
        // Dismissing for any reason notifies onCancel and then destroys the view, so a dismissed
        // dialog cannot be reused.
        dialog.setOnDismissListener {
            adInsertEventListener?.onCancel()
            onDestroy()
        }
        iDialog = dialog
        view.setOnClickListener(object : OnLazyClickListener {
            override fun onLazyClick(v: View) {
                // Taps on an activity template with no click URL are ignored and leave the dialog
                // open.
                if (!hasAdClickUrl() && t is HBDSLActivityTemplate) {
                    return
                }
                onAdClicked(v)
                iDialog?.dismiss()
            }
        })
        // A click inside the template dismisses the dialog through processAllDetele.
        t.setOnOnTemplateClickListener(object : IOnTemplateClickListener {
            override fun onTemplateInnerClick() {
                logd("onTemplateInnerClick")
                processAllDetele()
            }
        })
        adInsertEventListener?.onAdSuccessToLoad(dialog)
    }

    /**
     * 主动触发广告position 曝光埋点
     */
    fun buryBlockExposeEvent(extra: Map<String, String>) {
        buryExposeEvent(0, extra)
    }

    /**
     * Registers the same object both for load events and as the click listener; passing null
     * clears both.
     */
    fun setOnAdInsertEventListener(insertAdListener: AdInsertEventListener?): HBInsertAdView {
        adInsertEventListener = insertAdListener
        setOnAdClickListener(insertAdListener)
        return this
    }

    override fun getAdSourcesBeanData(): HBAdSourcesBean? {
        return adSourcesBean
    }

    override fun processAllDetele() {
        iDialog?.dismiss()
    }


    /**
     * 移除单个Item，如果找不到该item则移除广告。
     *
     * @param creativeBean
     */
    override fun removeAdCardItem(creativeBean: HBAdCreativeBean?) {
        // removeItem below always returns false, so this always dismisses the dialog.
        if (!removeItem(creativeBean)) {
            processAllDetele()
        }

    }

    /**
     * 移除单个广告
     * @param creativeBean
     */
    override fun removeItem(creativeBean: HBAdCreativeBean?): Boolean {

        return false
    }

    /**
     * Reports the failure to the listener, then to the base class, then destroys the view, so
     * later emissions are not observed.
     */
    override fun onExceptionListener(errorCode: Int, message: String, extra: HashMap<String, String>?) {
        adInsertEventListener?.onAdFailedToLoad(errorCode, message)
        super.onExceptionListener(errorCode, message, extra)
        onDestroy()
    }

    override fun onInteractiveResult(adapter: IAdsResponseAdapter) {
        adInsertEventListener?.onAdInteractiveResult(adapter)
    }

    override fun feedbackBtnClick() {}

    override fun feedbackPopDismiss() {}

    override fun onDestroy() {
        viewModel.adsSourcesBean.removeObserver(observer)
        super.onDestroy()
    }

    override fun setAdUnitIdTag(adUnitId: String?) {
        tag = adUnitId
    }

    override fun loadAdFormTactics(tactics: Tactics, extraMap: Any?) {
        // Only results whose impid matches the tag set by setAdUnitIdTag pass the observer.
        viewModel.loadAd(adUnitId, extraMap, tactics, this)
    }

    override fun loadAdFormTactics(
        tactics: Tactics,
        extraMap: Any?,
        partnerData: HBAdSourcesBean?
    ) {
        viewModel.loadAd(adUnitId, extraMap, tactics, this, partnerData)
    }

    class InsertViewModel : HBAdViewModel() {
        /**
         * Trims the creative list to its first entry before calling success; an empty list calls
         * error with code 1.
         */
        override suspend fun pretreatmentData(
            adSourcesBean: HBAdSourcesBean,
            success: (HBAdSourcesBean) -> Unit,
            error: ((Int, String) -> Unit)?
        ) {
            val creativeList = adSourcesBean.creative
            if (creativeList.isNullOrEmpty()) {
                error?.invoke(1, "接口返回数据为空")
            } else {
                val creativeBean = creativeList[0]
                val imageModeSegment = creativeBean.modeSegment

                val imgBean = imageModeSegment?.image
                val url = imgBean?.url
                // A creative without an image URL is handed over as it is, with no preload.
                if (url.isNullOrEmpty()) {
                    val ads = ArrayList<HBAdCreativeBean>()
                    ads.add(creativeBean)
                    adSourcesBean.creative = ads
                    success.invoke(adSourcesBean)
                    return
                }
                // Preload the image before handing the creative over
                val fileName = Math.abs(url.hashCode()).toString()
                val file = HBDownloadManager.downloadFile(url, fileName)
                // A failed download calls error with code 5 and success is never called.
                if (file) {
                    val ads = ArrayList<HBAdCreativeBean>()
                    ads.add(creativeBean)
                    adSourcesBean.creative = ads
                    success.invoke(adSourcesBean)
                } else {
                    error?.invoke(5, "图片预加载失败")
                }
            }
        }
    }

    /**
     * 用于定制模板样式，当正在使用的版本替换了系统提供的模版样式的时候
     * 可以使用此方法进行替换
     */
    fun setCustomTemplate(
        templateId: String,
        template: Class<*>
    ): HBInsertAdView {
        // Registration should happen before data arrives, because createChildView matches
        // creatives against the template map when it runs.
        templateManager.registerTemplate(templateId, template)
        return this
    }
}
