/*
 * Sends one analytics page-view event per sign outcome. Each event is built from the request bean
 * and a SignResultTrackBean filled through chained setters.
 */
package com.cytavel.allpay.sign.ubt

import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.PageViewEvent

/** Tracks sign results. */
object HBSignTrack {

    /**
     * Each setter returns this for chaining, e.g.
     * SignResultTrackBean().setResultCode(0).setQueryTimes(2). Fields that are not set stay 0, and
     * failMsg stays null.
     */
    class SignResultTrackBean {
        var resultCode: Int = 0
        var queryDuration: Float = 0f
        var queryTimes: Int = 0
        var failMsg: String? = null

        fun setResultCode(code: Int) = apply { resultCode = code }
        fun setQueryDuration(duration: Float) = apply { queryDuration = duration }
        fun setQueryTimes(times: Int) = apply { queryTimes = times }
        fun setFailMsg(msg: String?) = apply { failMsg = msg }
    }

    /** One "SignResult" event with the sign request and its outcome. */
    @JvmStatic
    fun pfpResult(bean: SignContractBean, track: SignResultTrackBean) {
        // Any Exception thrown while building or sending the event is caught here, so tracking
        // errors never reach the caller.
        try {
            val event = PageViewEvent("platform", "SignResult")
            event.putBusinessInfo("sign_channel", bean.signChannel ?: "")
            event.putBusinessInfo("scene_type", bean.sceneType ?: "")
            event.putBusinessInfo("action_origin", bean.actionOrigin ?: "")
            // Numbers are sent as their toString text; for example, queryDuration 1.5f is sent as
            // "1.5".
            event.putBusinessInfo("result_code", track.resultCode.toString())
            event.putBusinessInfo("query_duration", track.queryDuration.toString())
            event.putBusinessInfo("query_times", track.queryTimes.toString())
            // A null failure message is sent as an empty string.
            event.putBusinessInfo("fail_msg", track.failMsg ?: "")
            HiUBT.getInstance().trackEvent(event)
        } catch (ignored: Exception) {
        }
    }
}
