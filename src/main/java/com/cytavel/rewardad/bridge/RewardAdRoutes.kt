/*
 * Registers a router handler for the reward video path. The handler turns the request uri into an
 * intent for the loader activity, starts it, and reports success or error to the router callback.
 */
package com.cytavel.rewardad.bridge

import android.app.Activity
import android.content.Intent
import com.sankuai.waimai.router.Router
import com.sankuai.waimai.router.common.IUriAnnotationInit
import com.sankuai.waimai.router.common.UriAnnotationHandler
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriHandler
import com.sankuai.waimai.router.core.UriRequest

/** The reward ad's route table: /reward_ad/reward_video opens the loader with the link's query as its extras. */
class RewardAdRoutes : IUriAnnotationInit {
    override fun init(handler: UriAnnotationHandler) {
        handler.register("", "", "/reward_ad/reward_video", RewardVideoHandler(), false)
    }

    private class RewardVideoHandler : UriHandler() {
        override fun shouldHandle(request: UriRequest): Boolean =
            RewardAdLoaderActivity.isRewardVideoPath(request.uri?.path.orEmpty())

        override fun handleInternal(request: UriRequest, callback: UriCallback) {
            val context = request.context
            // The request uri goes in as the Intent's data so the loader activity can build its
            // own intent from it; a null result ends the request with CODE_ERROR and starts
            // nothing.
            val intent = RewardAdLoaderActivity.buildIntentFromUri(context, Intent().setData(request.uri))
            if (intent == null) {
                callback.onComplete(Router.CODE_ERROR)
                return
            }
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            callback.onComplete(Router.CODE_SUCCESS)
        }
    }
}
