package com.cytavel.ads.feedback

import com.cytavel.ads.base.http.request.info.CreativeCallBackInfos
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.plugincore.hello.HBHelloReportManager

/** The "not interested" feedback on a creative: the button, then the chosen reason [type]. */
interface FeedbackClickInterface {
    fun reportFeedbackClick(type: Int, creativeBean: HBAdCreativeBean)
    fun reportBtnClick(creativeBean: HBAdCreativeBean)

    /** Sends the chosen reason back to the ad server at once. */
    suspend fun reportFeedbackClickTask(type: Int, creativeBean: HBAdCreativeBean) {
        val infos = CreativeCallBackInfos(FEEDBACK_EVENT).apply {
            creativeId = creativeBean.id
            traceId = creativeBean.traceId ?: creativeBean.tracker?.adSourcesTraceId
            pageId = creativeBean.tracker?.pageId
            elemId = creativeBean.templateGuid
            feedbackType = type
        }
        HBHelloReportManager.report(creativeBean.adUnitId ?: creativeBean.tracker?.impId, infos, true)
    }

    companion object {
        const val FEEDBACK_EVENT = "FEEDBACK"
    }
}
