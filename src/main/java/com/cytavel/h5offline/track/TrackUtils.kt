/*
 * Reports the offline module's request events to HiUBT, one BasePointUbtEvent per call. Each
 * public method fixes the point id and names its params, then hands them to the private track
 * helper.
 */
package com.cytavel.h5offline.track

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent

/** Reports of the offline module's pre-requests and ajax requests (category "h5offline"). */
object TrackUtils {
    private fun track(pointId: String, vararg values: Pair<String, String?>) {
        val event = BasePointUbtEvent(pointId, "h5offline")
        // A null value is sent as an empty string, so every named param is always present on the
        // event; params are added in the order they are passed.
        values.forEach { event.putParam(it.first, it.second ?: "") }
        HiUBT.getInstance().track(event)
    }

    /** stage: "1" sent, "2" answered, "3" failed. */
    @JvmStatic
    fun trackPreRequestStage(originUrl: String?, url: String?, stage: String) =
        track("h5offline_preRequest_stage", "originUrl" to originUrl, "url" to url, "stage" to stage)

    /** status: "1" answered, "-1" failed; type "ajax" or "fetch". */
    @JvmStatic
    fun trackRequestResult(fromUrl: String?, url: String?, code: String?, message: String?, status: String, type: String) =
        track("h5offline_request_result", "fromUrl" to fromUrl, "url" to url, "code" to code, "message" to message,
            "status" to status, "type" to type)

    /**
     * Takes no status or type, unlike trackRequestResult, and reports under its own point id.
     */
    @JvmStatic
    fun trackRequestError(fromUrl: String?, url: String?, code: String?, message: String?) =
        track("h5offline_request_error", "fromUrl" to fromUrl, "url" to url, "code" to code, "message" to message)

    @JvmStatic
    fun trackAjaxPreRequest(fromUrl: String?, url: String?) = track("h5offline_ajax_preRequest", "fromUrl" to fromUrl, "url" to url)

    @JvmStatic
    fun trackFetchPreRequest(fromUrl: String?, url: String?) = track("h5offline_fetch_preRequest", "fromUrl" to fromUrl, "url" to url)
}
