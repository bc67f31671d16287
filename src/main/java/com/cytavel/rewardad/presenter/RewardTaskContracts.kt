package com.cytavel.rewardad.presenter

import android.app.Activity
import com.cytavel.rewardad.AdSlot
import java.lang.ref.WeakReference

interface IOnRewardTaskListener {
    fun onLoadFailed(code: Int, message: String?)
    fun onRewardVerified()
    /** The ad closed; [rewarded] tells whether the reward was granted. */
    fun onRewardClosed(rewarded: Boolean)

    /** Sums a task up in two answers: the reward result when the ad closes, or the failure. */
    open class OnRewardTaskListenerWrapper : IOnRewardTaskListener {
        override fun onLoadFailed(code: Int, message: String?) = onFailure(code, message.orEmpty())
        override fun onRewardVerified() {}
        override fun onRewardClosed(rewarded: Boolean) = onRewardResult(rewarded)
        open fun onRewardResult(isReward: Boolean) {}
        open fun onFailure(code: Int, message: String) {}
    }
}

interface IRewardTask {
    fun start(adSlot: AdSlot, listener: IOnRewardTaskListener?)
    fun loadAd(adSlot: AdSlot, listener: IOnRewardTaskListener?)
    fun isRewarded(): Boolean
    fun release()
    fun destroy()
}

/** Holds the task's screen weakly; start loads the ad, destroy releases the task. */
abstract class BaseRewardTask(context: Activity) : IRewardTask {
    private val contextRef = WeakReference(context)

    val context: Activity? get() = contextRef.get()

    override fun start(adSlot: AdSlot, listener: IOnRewardTaskListener?) = loadAd(adSlot, listener)

    override fun release() {}

    override fun destroy() = release()
}

/** One reward task's run: the slot it was started for. */
class SessionResult(val adSlot: AdSlot)

interface IRewardTaskContract {
    interface IRewardTaskView {
        fun onLoadFailed(code: Int, message: String?)
        fun showToast(message: String?)
        fun onVerifyResult(success: Boolean, code: Int, message: String?)
        fun onAdShown()
        fun onAdClosed()
        fun onAdClicked()
        fun notifyRewardGranted()
    }

    interface IRewardTaskPresenter {
        fun requestAd(session: SessionResult)
        fun release()
    }
}
