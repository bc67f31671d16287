/*
 * Acts as the view side of a reward-ad task. loadAd stores the caller's listener, clears the
 * reward flag and passes the slot to a presenter built with this object. The presenter answers
 * through onLoadFailed and onVerifyResult. The flag that onVerifyResult sets is what
 * notifyRewardGranted reports, so verification must come before that call for true to be reported.
 */
package com.cytavel.rewardad.presenter

import android.app.Activity
import com.cytavel.rewardad.AdSlot
import com.cytavel.rewardad.ext.Setting
import com.cytavel.rewardad.ext.log
import com.cytavel.ui.widget.HMUIToast

class RewardTaskImpl(context: Activity) : BaseRewardTask(context), IRewardTask, IRewardTaskContract.IRewardTaskView {
    private var listener: IOnRewardTaskListener? = null
    private val presenter: IRewardTaskContract.IRewardTaskPresenter = RewardTaskPresenter(this, context)
    private var rewarded = false

    override fun onLoadFailed(code: Int, message: String?) {
        log("RewardTaskImpl >> onLoadFailed $code $message")
        // Codes that Setting marks as ignored stop here, so neither the listener nor a toast sees
        // them.
        if (Setting.isIgnoredError(code)) {
            return
        }
        listener?.onLoadFailed(code, message)
        showToast("加载失败，请重试")
    }

    override fun loadAd(adSlot: AdSlot, listener: IOnRewardTaskListener?) {
        this.listener = listener
        // Reset so that a reward verified for an earlier load is not reported for this one.
        rewarded = false
        presenter.requestAd(SessionResult(adSlot))
    }

    override fun showToast(message: String?) {
        if (message.isNullOrBlank()) return
        val ctx = context ?: return
        HMUIToast.toast(ctx.applicationContext, message)
    }

    override fun onVerifyResult(success: Boolean, code: Int, message: String?) {
        rewarded = success
        if (success) {
            listener?.onRewardVerified()
        }
    }

    override fun onAdShown() {
    }

    override fun onAdClosed() {
    }

    override fun onAdClicked() {
    }

    override fun release() {
        super.release()
        listener = null
        presenter.release()
    }

    override fun notifyRewardGranted() {
        listener?.onRewardClosed(rewarded)
    }

    override fun isRewarded(): Boolean = rewarded
}
