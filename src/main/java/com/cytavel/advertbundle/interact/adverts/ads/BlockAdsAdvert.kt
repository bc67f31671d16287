package com.cytavel.advertbundle.interact.adverts.ads

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cytavel.ads.adapters.IAdsResponseAdapter
import com.cytavel.ads.widget.insert.AdInsertEventListener
import com.cytavel.ads.widget.insert.HBInsertAdView
import com.cytavel.advertbundle.AdvActivityCenter
import com.cytavel.advertbundle.interact.AdvertParams
import com.cytavel.advertbundle.interact.adverts.IBlockAdvert
import com.cytavel.advertbundle.interact.interfces.IOnAdvertListener
import com.cytavel.advertbundle.model.MsgContentModel
import com.cytavel.advertbundle.utils.ContextUtils
import java.lang.ref.WeakReference

class BlockAdsAdvert(
    context: Context, private val advertParams: AdvertParams, private val listener: IOnAdvertListener,
) : IBlockAdvert {

    // use a weak reference holder make sure not to leak the context we don't want the advert leaks activity
    private val contextRef: WeakReference<Context> = WeakReference(context)
    private val handler = Handler(Looper.getMainLooper())
    private var dialogAdapter: AdsDialogAdapter? = null
    private var closed = false
    private var timeoutReached = false

    private fun getContext(): Context? {
        return contextRef.get()
    }

    private fun clearDialogAdapter() {
        dialogAdapter = null
        cancelTimeout()
    }

    private fun cancelTimeout() {
        timeoutReached = false
        handler.removeCallbacksAndMessages(null)
    }

    private fun onTimeout(advert: BlockAdsAdvert) {
        advert.timeoutReached = true
        if (ContextUtils.isContextValid(advert.getContext())) {
            advert.listener.onAdvertResult(AdvActivityCenter.CODE_SUCCESS, "")
        }
    }

    override fun load(model: MsgContentModel) {
        loadWithDelay(model, 0)
    }

    override fun loadWithDelay(model: MsgContentModel, delayMillis: Long) {
        val context = getContext()
        if (!ContextUtils.isContextValid(context)) {
            return
        }
        clearDialogAdapter()
        closed = false
        val adView = HBInsertAdView(context!!)
        adView.setAdUnitId(model.code)
        adView.setOnAdInsertEventListener(BlockAdsAdvertLoadListener(this, model))
        adView.loadAd()
        if (delayMillis > 0) {
            // 有延时，存在堵塞风险
            handler.postDelayed(Runnable { onTimeout(this) }, delayMillis)
        } else {
            // 无延时，不会堵塞，直接弹出
            timeoutReached = true
            listener.onAdvertResult(AdvActivityCenter.CODE_SUCCESS, "")
        }
    }

    private class BlockAdsAdvertLoadListener(
        private val advert: BlockAdsAdvert, private val advertContent: MsgContentModel,
    ) : AdInsertEventListener() {

        override fun onAdLoadSuccess(dialog: Dialog) {
            if (advert.closed) {
                return
            }
            if (!ContextUtils.isContextValid(advert.getContext())) {
                return
            }
            val adapter = AdsDialogAdapter(dialog)
            advert.dialogAdapter = adapter
            advert.listener.onAdvertLoaded(adapter)
        }

        override fun onAdLoadError(message: String?) {
            // the result was already reported once the timeout passed
            if (advert.timeoutReached) {
                return
            }
            advert.cancelTimeout()
            if (!ContextUtils.isContextValid(advert.getContext())) {
                return
            }
            advert.listener.onAdvertResult(AdvActivityCenter.CODE_PENDING, "")
        }

        override fun onAdClick(responseAdapter: IAdsResponseAdapter) {
            advert.dialogAdapter?.dispatchAdResponse(responseAdapter)
        }

        override fun onAdClose() {
            advert.closed = true
            advert.clearDialogAdapter()
        }
    }
}
