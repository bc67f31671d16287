/*
 * Handles the member_center route by starting the VIP centre activity. Each query parameter of the
 * link becomes a string extra, and the result is reported through the callback.
 */
package com.cytavel.userbundle.business.vip.refactory

import android.app.Activity
import android.content.Intent
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriHandler
import com.sankuai.waimai.router.core.UriRequest

/** Route /member_center: the VIP centre, with the link's query parameters as extras. */
class VipRoute : UriHandler() {
    override fun handleInternal(request: UriRequest, callback: UriCallback) {
        val context = request.context
        // The target is named by a string, so a wrong name only shows up at start time and is then
        // reported as 404.
        val intent = Intent().setClassName(context, VIP_CENTER)
        // A parameter given twice passes only its first value.
        request.uri.queryParameterNames.forEach { intent.putExtra(it, request.uri.getQueryParameter(it)) }
        // Starting an activity from a context that is not an Activity needs NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
            // 200 on success, 404 for any exception thrown while starting.
            callback.onComplete(200)
        } catch (e: Exception) {
            callback.onComplete(404)
        }
    }

    companion object {
        const val VIP_CENTER = "com.cytavel.userbundle.business.vip.refactory.vipcenter.VipCenterActivity"
    }
}
