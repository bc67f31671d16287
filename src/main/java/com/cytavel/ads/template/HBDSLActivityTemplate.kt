/*
 * Renders an ad whose layout is a remote DSL style: bindingData turns the template bean's segment
 * into a style URL and data map, then loads them into a MagicBoxLayout shown inside a full-size
 * FrameLayout. Callbacks bound to that layout send clicks to URL opening or item removal, report
 * events to click export, and HTTP results to data updates and coupon success or failure handling.
 * A missing style id, a blank style URL, or a load failure before any success removes the item and
 * reports a load failure. hasAlreadyShowSuccess is cleared on each bind and decides whether a load
 * failure still counts.
 */
package com.cytavel.ads.template

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cytavel.ads.HBMobileAds
import com.cytavel.ads.adapters.DefaultAdsResponseAdapter
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.Model
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.reporter.ExtendParams
import com.cytavel.ads.reporter.HBReporterManager
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.ads.utils.JsonUtils
import com.cytavel.magiccube.v2.OnLoadStateListener
import com.cytavel.magiccube.v2.click.IOnCubeClickListener
import com.cytavel.magiccube.v2.click.IOnCubeHttpListener
import com.cytavel.magiccube.v2.click.IOnCubeReportListener
import com.cytavel.magiccube.v2.click.net.IResponseAdapter
import com.cytavel.magiccube.v2.click.report.IReportAdapter
import com.cytavel.magiccube.v2.configs.MagicInfo
import com.cytavel.magiccube.widget.MagicBoxLayout
import java.io.Serializable

class HBDSLActivityTemplate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr) {

    /**
     * Set by onLoadSuccess and cleared at the start of each bind; while true, onLoadFailed neither
     * removes the item nor reports a failure.
     */
    var hasAlreadyShowSuccess = false

    /**
     * Created on the first valid bind and reused by later binds; it is added to contentFl only
     * once a load succeeds.
     */
    var magicLayout: MagicBoxLayout? = null

    var contentFl: FrameLayout = FrameLayout(context)

    init {
        setBackgroundColor(Color.WHITE)
        // -1 is MATCH_PARENT for both width and height.
        contentFl.layoutParams = ViewGroup.LayoutParams(-1, -1)
        addView(contentFl)
    }

    private data class DSLBean(
        var _styleId: String? = null,
        var data: Map<String, Any>? = null,
        var defaultImg: String? = null,
        var defaultUrl: String? = null,
        var ext: Model? = null,
        var styleUrl: String? = null
    ) : Serializable

    override fun getView(): View {
        return this
    }

    override fun bindingData(templateBean: TemplateBean?) {
        hasAlreadyShowSuccess = false
        // Captured now so onDataUpdated passes the creative that was bound by this call, even if
        // creativeBean changes before that callback runs.
        val boundCreativeBean = creativeBean
        // The frame is cleared only before any layout exists; a reused magicLayout stays attached
        // while the next style loads.
        if (magicLayout == null) {
            contentFl.removeAllViews()
        }
        // Round-trips the segment through JSON so its keys map onto DSLBean fields; a null result
        // is handled by the check below.
        val dslBean =
            JsonUtils.fromJson(JsonUtils.toJson(templateBean?.segment), DSLBean::class.java)
        if (dslBean == null || dslBean._styleId == null || dslBean.styleUrl.isNullOrBlank()) {
            // post runs the removal and failure report after this bind call has returned.
            post {
                removeCurrentItem(templateBean)
                val params = hashMapOf<String, Any?>()
                params["template_id"] = templateType.templateId
                params["style_url"] = dslBean?.styleUrl ?: ""
                onTemplateLoadFailed("invalid dsl style url!", extra = params)
            }
            return
        }

        if (magicLayout == null) {
            magicLayout = MagicBoxLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(-1, -1)
            }
        }

        val info = MagicInfo.Builder()
            .businessType("ads")
            .templateId(templateType.templateId)
            .bindOnCubeReportListener(object : IOnCubeReportListener.OnCubeReportListenerWrapper() {
                override fun onCubeReport(adapter: IReportAdapter): Boolean {
                    // Without a bound creative nothing is exported, but the event is still
                    // reported as handled.
                    val creativeBean = creativeBean ?: return true
                    val params = ExtendParams()
                    // Each key and value becomes its string form, so key 1 with value null becomes
                    // "1" to "null"; non-map bus info gives null.
                    params.busInfo = (adapter.getBusInfo() as? Map<*, *>)?.entries?.associate { "${it.key}" to "${it.value}" }
                    BaseAdView.exportClickWithBusInfo(context, creativeBean, params)
                    return true
                }
            })
            .bindOnCubeClickListener(object : IOnCubeClickListener.OnCubeClickListenerWrapper() {
                override fun onCubeClick(url: String): Boolean {
                    if (url.isBlank()) {
                        return true
                    }
                    // A close URL removes the item and skips both opening a URL and the
                    // inner-click callback.
                    if (AdsUtil.isDSLCloseUrl(url)) {
                        removeCurrentItem(templateBean)
                        return true
                    }
                    HBMobileAds.openUrl(
                        context,
                        HBReporterManager.replaceAdSourceParam(context, url)
                    )
                    onTemplateInnerClick()
                    return true
                }
            })
            .bindOnCubeHttpListener(object : IOnCubeHttpListener.OnCubeHttpListenerWrapper() {
                override fun onDataUpdated(data: HashMap<String, Any?>) {
                    if (templateBean != null) {
                        // Storing the new data under "data" in the segment means a later bind of
                        // this bean parses it into DSLBean.data.
                        templateBean.segment?.put("data", data)
                        onTemplateDataUpdated(templateBean, boundCreativeBean)
                    }
                }

                override fun onResponse(adapter: IResponseAdapter) {
                    super.onResponse(adapter)
                    val success = adapter.isSuccess()
                    // An action value of 1 removes the item, and any other value keeps it; the
                    // interactive result below is reported in every case.
                    if (success) {
                        if (creativeBean?.ext?.collarCouponConfig?.collarSuccessAction == 1) {
                            removeCurrentItem(templateBean)
                        }
                    } else {
                        // the failed action is skipped for error code -10001
                        if (adapter.getCode() != -10001) {
                            if (creativeBean?.ext?.collarCouponConfig?.collarFailedAction == 1) {
                                removeCurrentItem(templateBean)
                            }
                        }
                    }
                    val defaultAdsResponseAdapter = DefaultAdsResponseAdapter(adapter)
                    onTemplateInteractiveResult(defaultAdsResponseAdapter)
                }
            })
            .build()

        magicLayout!!.loadByUrl(dslBean.styleUrl, dslBean.data, info, object : OnLoadStateListener {
            override fun onLoadSuccess() {
                hasAlreadyShowSuccess = true
                // Only a layout that is not yet in contentFl is added, after detaching it from any
                // other parent, because a view can have just one parent; a reload into an attached
                // layout does not report success again.
                if (magicLayout != null && contentFl.indexOfChild(magicLayout!!) < 0) {
                    if (magicLayout?.parent != null && magicLayout?.parent != contentFl) {
                        (magicLayout?.parent as? ViewGroup)?.removeView(magicLayout)
                    }
                    contentFl.addView(magicLayout)
                    onTemplateLoadSuccess()
                }
            }

            override fun onLoadFailed(code: Int, msg: String?) {
                if (!hasAlreadyShowSuccess) {
                    post {
                        removeCurrentItem(templateBean)
                        val data = hashMapOf<String, Any?>()
                        data["template_id"] = templateType.templateId
                        data["style_url"] = dslBean.styleUrl ?: ""
                        // 12 is passed with the code and message text as the failure details.
                        onTemplateLoadFailed("$code: $msg", 12, data)
                    }
                }
            }
        }, null)
    }

    /**
     * Insert clicks are ignored by this template.
     */
    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {

    }

    /**
     * Its templateId is sent in MagicInfo and in both failure parameter maps.
     */
    override var templateType: TemplateType = TemplateType("temp_activity")

}
