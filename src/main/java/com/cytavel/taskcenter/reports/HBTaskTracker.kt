/*
 * Each public report funnels into track. track fills a map from the request and the current task
 * trace, merges in the event's extra fields, and sends the map to HiUBT under the taskcenter
 * category.
 */
package com.cytavel.taskcenter.reports

import com.cytavel.hiubt.HiUBT
import com.cytavel.taskcenter.ext.Setting
import com.cytavel.taskcenter.service.request.HBTaskRequest

/** Reports a task query's outcome and exposure, tagged with the request's scene, page and component type. */
class HBTaskTracker(private val reqInfo: HBTaskRequest) {

    private fun track(eventId: String, extra: Map<String, Any?> = emptyMap()) {
        // Setting.taskTrace is read at each event, so reports sent after a new setTaskTrace carry
        // the new id.
        val info = hashMapOf<String, Any?>(
            "sceneName" to reqInfo.sceneName,
            "subSceneName" to reqInfo.subSceneName,
            "pageId" to reqInfo.pageId,
            "componentType" to reqInfo.componentTypeValue(),
            "taskTrace" to Setting.taskTrace
        )
        // Extra entries overwrite base entries that have the same key.
        info.putAll(extra)
        HiUBT.getInstance().trackEvent(eventId, CATEGORY, info)
    }

    fun trackError(e: Throwable) = trackError(-101, e.message)

    fun trackError(code: Int, msg: String?) = track("task_error", mapOf("code" to code, "msg" to msg))

    fun trackFailed(code: Int, msg: String?) = track("task_failed", mapOf("code" to code, "msg" to msg))

    fun trackExpose() = track("task_expose")

    companion object {
        const val CATEGORY = "taskcenter"
    }
}
