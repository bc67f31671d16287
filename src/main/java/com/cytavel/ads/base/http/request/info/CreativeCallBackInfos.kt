package com.cytavel.ads.base.http.request.info

/**
 * One creative event (impression, click, feedback) as the ad server takes it back. busInfo keys
 * are matched to these field names, so the names are the wire names.
 */
class CreativeCallBackInfos(var eventType: String) {
    var creativeId: String? = null
    var traceId: String? = null
    var serverTimeStamp: Long? = null
    var eventTime: String? = null
    var pageId: String? = null
    var elemId: String? = null
    var taskName: String? = null
    var taskId: String? = null
    var childTaskName: String? = null
    var childTaskId: String? = null
    var ai_sentence: String? = null
    var material_id: String? = null
    var params: String? = null
    var feedbackType: Int? = null
}
