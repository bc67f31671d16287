/*
 * Turns ad creative interactions into reports. Click and impression callbacks cast the incoming
 * data to HBAdCreativeBean and use its isClick or isExposure flag so each creative reports each
 * event once. They then hand a CreativeCallBackInfos built by reportEvent to HBHelloReportManager.
 * Feedback clicks go instead to HiUBT as ClickButtonEvent tracking events, with business info
 * filled by processClickEvent. The object keeps no state of its own; the deduplication flags live
 * on each creative bean.
 */
package com.cytavel.ads.plugincore.hello

import android.content.Context
import com.cytavel.ads.HBMobileAds
import com.cytavel.ads.base.http.request.info.CreativeCallBackInfos
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.logd
import com.cytavel.ads.feedback.FeedbackClickInterface
import com.cytavel.ads.reporter.ExtendParams
import com.cytavel.ads.reporter.IReporter
import com.cytavel.ads.utils.JsonUtils
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import kotlinx.coroutines.launch

object HBHelloReport : FeedbackClickInterface, IReporter {

    const val SHOWED_EVENT = "SHOWED"
    const val CLICK_EVENT = "CLICK"

    override fun reportClicked(context: Context, link: String?, data: Any?) {

        // The link is opened before the null check, so navigation happens even when there is no
        // creative to report; the click itself is always reported in real-time mode.
        HBMobileAds.openUrl(context, link)

        if (data == null) return

        try {
            (data as HBAdCreativeBean).let {
                if (!it.isClick) {
                    reportEvent(CLICK_EVENT, true, it, null)
                    it.isClick = true
                }
            }
        } catch (e: Exception) {
            logd(e.message ?: "点击上报失败")
        }

    }

    /**
     * Uses the same click deduplication as reportClicked but opens no link, and forwards extend so
     * its busInfo entries reach reportEvent.
     */
    override fun reportClickedWithBusInfo(context: Context, data: Any?, extend: ExtendParams) {

        if (data == null) return

        try {
            (data as HBAdCreativeBean).let {
                if (!it.isClick) {
                    reportEvent(CLICK_EVENT, true, it, extend)
                    it.isClick = true
                }
            }
        } catch (e: Exception) {
            logd(e.message ?: "点击上报失败")
        }

    }

    override fun reportImpression(context: Context, isRealTime: Boolean, data: Any?) {

        if (data == null) return

        try {
            (data as HBAdCreativeBean).let {
                // isExposure limits impressions to one per bean; the caller's isRealTime only
                // matters when the bean is not already flagged isUploadImmediately.
                if (!it.isExposure) {
                    reportEvent(SHOWED_EVENT, isRealTime, it, null)
                    it.isExposure = true
                }
            }
        } catch (e: Exception) {
            logd(e.message ?: "曝光上报失败")
        }

    }

    private fun reportEvent(
        eventType: String,
        isRealTime: Boolean,
        creativeBean: HBAdCreativeBean,
        extend: ExtendParams?
    ) {

        val tracker = creativeBean.tracker
        // Starts from the tracker's impId and is replaced below by creativeBean.adUnitId when that
        // is non-null.
        var adUnitId = creativeBean.tracker?.impId
        val infos = CreativeCallBackInfos(eventType)
        infos.creativeId = creativeBean.id
        infos.traceId = tracker?.adSourcesTraceId
        infos.serverTimeStamp = tracker?.adSourcesTimestamp
        infos.eventTime = tracker?.adSourcesEventTime
        infos.pageId = tracker?.pageId
        infos.elemId = creativeBean.templateGuid
        infos.taskName = tracker?.task_name
        infos.taskId = tracker?.task_id
        infos.childTaskName = tracker?.child_task_name
        infos.childTaskId = tracker?.child_task_id
        infos.ai_sentence = tracker?.ai_sentence
        infos.material_id = tracker?.material_id
        //监测数据原样上报
        infos.params = tracker?.params

        // Each busInfo key is matched by reflection to a declared CreativeCallBackInfos field of
        // the same name, so it overwrites the tracker value set above. A key with no such field,
        // or a value of the wrong type, throws and that entry is skipped.
        extend?.busInfo?.let {
            for (entry in it) {
                try {
                    CreativeCallBackInfos::class.java.getDeclaredField(entry.key).apply {
                        isAccessible = true
                        set(infos, entry.value)
                    }
                } catch (e: Throwable) {
                    //未找到对应的字段 直接忽略即可
                }
            }
        }
        if (creativeBean.adUnitId != null) {
            adUnitId = creativeBean.adUnitId
        }
        //以creativeBean 参数为最新值
        if (creativeBean.timestamp != null) {
            infos.serverTimeStamp = creativeBean.timestamp
        }
        if (creativeBean.traceId != null) {
            infos.traceId = creativeBean.traceId
        }
        // adUnitId can still be null here if neither the bean nor its tracker supplied one.
        HBHelloReportManager.report(
            adUnitId,
            infos,
            isRealTime || creativeBean.isUploadImmediately
        )
    }

    override fun reportFeedbackClick(type: Int, creativeBean: HBAdCreativeBean) {
        // reportFeedbackClickTask runs in a new coroutine while the UBT event below is built and
        // tracked synchronously, so the two have no fixed order.
        CoroutineSupport().launch {
            reportFeedbackClickTask(type, creativeBean)
        }

        //UBT:
        val pageId = creativeBean.tracker?.pageId ?: "component_default_page"
        val event = ClickButtonEvent("market",pageId, "Negative_Feedback_content")
        event.putBusinessInfo("feedback_content", type)
        processClickEvent(event, creativeBean)
        HiUBT.getInstance().track(event)
    }

    override fun reportBtnClick(creativeBean: HBAdCreativeBean) {
        //UBT:
        val pageId = creativeBean.tracker?.pageId ?: "component_default_page"
        val event = ClickButtonEvent("market",pageId, "Negative_Feedback")
        processClickEvent(event, creativeBean)
        HiUBT.getInstance().track(event)
    }

    /***
     * 处理埋点事件的业务参数
     * @param clickEvent
     * @param data
     */
    private fun processClickEvent(clickEvent: ClickButtonEvent, data: HBAdCreativeBean) {
        // A missing tracker still yields an event: roll_num becomes 0, the other fields are put as
        // null, and business_id falls back to an empty string when params has no plan_business_id.
        val tracker = data.tracker

        clickEvent.putBusinessInfo("roll_num", tracker?.roll_num ?: 0)
        clickEvent.putBusinessInfo("module_id", tracker?.moduleId)
        clickEvent.putBusinessInfo("elem_id", tracker?.elem_id)
        clickEvent.putBusinessInfo("create_id", tracker?.create_id)
        clickEvent.putBusinessInfo("task_name", tracker?.task_name)
        clickEvent.putBusinessInfo("task_id", tracker?.task_id)
        clickEvent.putBusinessInfo("child_task_name", tracker?.child_task_name)
        clickEvent.putBusinessInfo("child_task_id", tracker?.child_task_id)
        clickEvent.putBusinessInfo("ai_sentence", tracker?.ai_sentence)
        clickEvent.putBusinessInfo("material_id", tracker?.material_id)

        //透传 params监测数据
        val rawParams = JsonUtils.fromJsonToMap(tracker?.params)
        //透传 计划id
        clickEvent.putBusinessInfo(
            "business_id",
            rawParams?.get("plan_business_id")?.toString() ?: ""
        )
    }
}
