/*
 * Drives one reward task on coroutines. requestAd asks the server which slot and SDK to use,
 * builds a full slot from the task's fields and the answer, and loads it. The listener shows the
 * ad as soon as it is ready and passes shows, clicks and failures to the view. A verified reward
 * is claimed from the server in a job that the close handler waits for, so the view hears the
 * verify result before the close.
 */
package com.cytavel.rewardad.presenter

import android.app.Activity
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.networking.http.core.await
import com.cytavel.rewardad.AdSlot
import com.cytavel.rewardad.loader.IRewardVideoAdListener
import com.cytavel.rewardad.loader.IRewardVideoAdLoader
import com.cytavel.rewardad.loader.RewardVideoAdLoaderImpl
import com.cytavel.rewardad.presenter.api.RewardService
import com.cytavel.rewardad.presenter.api.RewardSlotRequest
import com.cytavel.rewardad.presenter.api.RewardVerifyRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Asks the server for the task's ad slot, loads the ad and shows it once ready; a reward the SDK
 * verifies is claimed from the server before the close is reported.
 */
class RewardTaskPresenter(
    private val view: IRewardTaskContract.IRewardTaskView,
    private val activity: Activity
) : IRewardTaskContract.IRewardTaskPresenter {

    private val support = CoroutineSupport()
    private val service by lazy { RewardService.create() }
    private var loader: IRewardVideoAdLoader? = null
    private var verifyJob: Job? = null

    override fun requestAd(session: SessionResult) {
        support.launch {
            // A network failure becomes load failure -101 with the exception message. A server
            // answer that is not a success, or has no data, passes on the server's own code and
            // message.
            val answer = try {
                service.querySlot(RewardSlotRequest(session.adSlot)).await()
            } catch (e: Exception) {
                view.onLoadFailed(-101, e.message)
                return@launch
            }
            val info = answer.data
            if (!answer.isSuccess || info == null) {
                view.onLoadFailed(answer.code, answer.msg)
                return@launch
            }
            // Task, scenes and platform come from the requested slot. Page id, slot id and SDK
            // type come from the server, and a missing id becomes an empty string.
            val slot = AdSlot.Builder()
                .withTaskCode(session.adSlot.taskCode)
                .withSceneNameEn(session.adSlot.sceneNameEn)
                .withSubSceneNameEn(session.adSlot.subSceneNameEn)
                .withPlatform(session.adSlot.platform)
                .withPageId(info.pageId.orEmpty())
                .withSlotId(info.slotId.orEmpty())
                .withSdkTypeValue(info.sdkType)
                .build()
            load(slot)
        }
    }

    private fun load(slot: AdSlot) {
        val adLoader = RewardVideoAdLoaderImpl(activity, slot)
        // Kept so that release can destroy it.
        loader = adLoader
        adLoader.load(object : IRewardVideoAdListener {
            override fun onAdLoaded() {}

            override fun onAdLoadFailed(code: Int, message: String?) = view.onLoadFailed(code, message)

            override fun onAdReady() = adLoader.show(activity)

            override fun onAdShow() = view.onAdShown()

            override fun onAdVideoBarClick() = view.onAdClicked()

            override fun onRewardVerify(rewardVerify: Boolean) {
                // An unverified reward is reported at once with code -1, and no server call is
                // made.
                if (!rewardVerify) {
                    view.onVerifyResult(false, -1, null)
                    return
                }
                verifyJob = support.launch {
                    try {
                        val answer = service.verify(RewardVerifyRequest(slot)).await()
                        view.onVerifyResult(answer.isSuccess, answer.code, answer.msg)
                    } catch (e: Exception) {
                        view.onVerifyResult(false, -101, e.message)
                    }
                }
            }

            override fun onAdClose() {
                support.launch {
                    // Waits for any claim in flight so that onVerifyResult comes before
                    // onAdClosed; with no verify job it goes on at once.
                    verifyJob?.join()
                    view.onAdClosed()
                    view.notifyRewardGranted()
                }
            }
        })
    }

    override fun release() {
        // Cancelling the scope drops pending server calls and their view callbacks before the
        // loader is destroyed.
        support.cancel()
        loader?.destroy()
        loader = null
    }
}
