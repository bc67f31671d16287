/*
 * Builds and controls ad dialogs keyed by each ad source's impid. createDialog renders a matching
 * creative, sizes its view and stores the dialog and creative in two maps before handing the
 * dialog to success; each failure goes to fail with a numeric code and message instead.
 * showDialog, hideDialog and disposeDialog look dialogs up by that key. Dismissing a dialog clears
 * both of its map entries, while hiding keeps them. Show and click listeners report exposure and
 * click events for the stored creative.
 */
package com.cytavel.sparrow.ads

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.OnLazyClickListener
import com.cytavel.ads.feedback.FeedbackInterface
import com.cytavel.ads.reporter.HBReporterManager
import com.cytavel.ads.template.holder.TemplateHolderCreator
import com.cytavel.ads.template.manager.HBAdTemplateManager
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.ads.widget.insert.dialog.HBAdvertDialog
import java.util.HashMap

internal object HBAdsDialogHelper {

    /**
     * Both maps share the impid key; entries are added together in createDialog and removed
     * together by the dialog's dismiss listener, and a repeated impid replaces the earlier
     * entries.
     */
    private val dialogMap: HashMap<String, Dialog> = hashMapOf()
    private val dataMap: HashMap<String, HBAdCreativeBean> = hashMapOf()

    /**
     * Created on first use; its templateMap decides which creatives can be rendered.
     */
    private val templateManager by lazy { HBAdTemplateManager() }

    fun containDialogForKey(key: String?): Boolean {
        return dialogMap.containsKey(key)
    }

    /**
     * Does nothing if no creative is stored for this key; otherwise flags it as uploaded for
     * click, reports it, and sends a UBT click event only when it has a tracker.
     */
    private fun onAdClicked(activity: Activity, adUnitId: String) {
        val creativeData = dataMap[adUnitId] ?: return
        creativeData.isUploadForClick = true
        HBReporterManager.reportClicked(activity, creativeData)
        creativeData.tracker?.let {
            AdsUtil.adsConfig.getAdUbtReportImpl()?.addAdViewClickEvent(it.pageId,it.moduleId,it.transformMap())
        }
    }

    /**
     * Exposure counterpart of onAdClicked, run from the show listener with the same lookup and
     * tracker rules.
     */
    private fun onAdExposed(activity: Activity, adUnitId: String) {
        val creativeData = dataMap[adUnitId] ?: return
        creativeData.isUploadForExpose = true
        HBReporterManager.reportImpression(activity, true, creativeData)
        creativeData.tracker?.let {
            AdsUtil.adsConfig.getAdUbtReportImpl()?.addAdViewModelExposeEvent(it.pageId,it.moduleId,it.transformMap())
        }
    }

    fun createDialog(
        adSourcesBean: HBAdSourcesBean?,
        activity: Activity,
        success: (dialog: AlertDialog) -> Unit,
        fail: (code: Int, message: String) -> Unit
    ) {
        val templateMap = templateManager.templateMap
        if (templateMap.isNullOrEmpty()) {
            fail(3, "模版列表为空！")
            return
        }

        val creativeList = adSourcesBean?.creative
        if (creativeList.isNullOrEmpty()) {
            fail(1, "创意列表为空！")
            return
        }
        // Picks the first creative whose templateId is a registered template key; later matches
        // are ignored.
        val creativeData = creativeList.firstOrNull {
            templateManager.templateMap.keys.contains(it.templateId)
        }
        if (creativeData == null) {
            fail(1, "模版不匹配！")
            return
        }
        var dialog: HBAdvertDialog? = null
        // Only processAllDetele acts, by dismissing the dialog; it reads the dialog variable when
        // it is called, so it sees the instance assigned below.
        val feedbackInterface = object : FeedbackInterface {
            override fun getAdSourcesBeanData(): HBAdSourcesBean? {
                return adSourcesBean
            }

            override fun feedbackBtnClick() {

            }

            override fun feedbackPopDismiss() {

            }

            override fun removeItem(creativeBean: HBAdCreativeBean?): Boolean {
                return false
            }

            override fun processAllDetele() {
                dialog?.dismiss()
            }
        }
        val template = TemplateHolderCreator(templateManager).createTemplate(
            activity,
            0,
            creativeData,
            feedbackInterface,
            null
        )

        val adView = template?.getView()
        if (adView == null) {
            fail(7, "创建View失败！")
            return
        }

        // A missing ext or size becomes 0 and is rejected with code 1.
        val imgW = adSourcesBean.ext?.width ?: 0
        val imgH = adSourcesBean.ext?.height ?: 0
        if (imgW <= 0 || imgH <= 0) {
            fail(1, "图片宽高不能为0")
            return
        }
        // Dialog takes 79.2% of the screen width; height follows the image aspect ratio
        val width = activity.resources.displayMetrics.widthPixels * 0.792
        val dialogW = width.toInt()
        // For a 1080 px screen the width is 855.36, so dialogW is 855; a 600×800 image has ratio
        // 0.75, so dialogH is 855.36 / 0.75 = 1140.48, truncated to 1140.
        val dialogH = (width / (imgW.toFloat() / imgH)).toInt()

        adView.layoutParams = ViewGroup.LayoutParams(dialogW, dialogH)

        // With no impid there is no key, so it fails with code 1.
        val impid = adSourcesBean.impid ?: run {
            fail(1, "缺少impid")
            return
        }
        dialog =
            HBAdvertDialog.newInstance(view = adView, width = dialogW, tag = impid).apply {
                setOnShowListener { onAdExposed(activity, impid) }
                setOnDismissListener {
                    if (dialogMap.containsKey(impid)) {
                        dialogMap.remove(impid)
                        dataMap.remove(impid)
                    }
                }
            }
        // Reporting runs before dismiss because the dismiss listener removes the creative from
        // dataMap, after which onAdClicked could find nothing.
        adView.setOnClickListener(object : OnLazyClickListener {
            override fun onLazyClick(view: View) {
                onAdClicked(activity, impid)
                dialog?.dismiss()
            }
        })

        // The dialog is stored only after every check passes, so a failed call leaves both maps
        // untouched.
        dialogMap[impid] = dialog
        dataMap[impid] = creativeData
        success.invoke(dialog)
    }

    /**
     * Dismissing fires the dismiss listener, which drops the dialog and creative from both maps,
     * so the same key then fails with code 1.
     */
    fun disposeDialog(
        adUnitId: String?,
        success: (status: Boolean) -> Unit,
        fail: (code: Int, message: String) -> Unit
    ) {
        if (adUnitId.isNullOrEmpty()) {
            fail(1, "缺少adUnitId")
            return
        }
        if (!dialogMap.containsKey(adUnitId)) {
            fail(1, "dialog不存在")
            return
        }
        val dialog = dialogMap[adUnitId] ?: run {
            fail(1, "dialog不能为空")
            return
        }
        dialog.dismiss()
        success.invoke(true)
    }

    fun hideDialog(
        adUnitId: String?,
        success: (status: Boolean) -> Unit,
        fail: (code: Int, message: String) -> Unit
    ) {
        if (adUnitId.isNullOrEmpty()) {
            fail(1, "缺少adUnitId")
            return
        }
        if (!dialogMap.containsKey(adUnitId)) {
            fail(1, "dialog不存在")
            return
        }
        val dialog = dialogMap[adUnitId] ?: run {
            fail(1, "dialog不能为空")
            return
        }
        // Fails with code 1 when the dialog is not showing; hide keeps the map entries, so
        // showDialog can still find the dialog by the same key.
        if (!dialog.isShowing) {
            fail(1, "dialog未展示")
            return
        }
        dialog.hide()
        success.invoke(true)
    }

    fun showDialog(
        adUnitId: String?,
        success: (status: Boolean) -> Unit,
        fail: (code: Int, message: String) -> Unit
    ) {
        if (adUnitId.isNullOrEmpty()) {
            fail(1, "缺少adUnitId")
            return
        }
        if (!dialogMap.containsKey(adUnitId)) {
            fail(1, "dialog不存在")
            return
        }
        val dialog = dialogMap[adUnitId] ?: run {
            fail(1, "dialog不能为空")
            return
        }
        // Unlike hideDialog there is no isShowing check, so calling this on a visible dialog still
        // reports success.
        dialog.show()
        success.invoke(true)
    }

}
