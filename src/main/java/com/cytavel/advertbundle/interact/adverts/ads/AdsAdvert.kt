package com.cytavel.advertbundle.interact.adverts.ads

import android.app.Dialog
import android.content.Context
import com.cytavel.ads.adapters.IAdsResponseAdapter
import com.cytavel.ads.widget.insert.AdInsertEventListener
import com.cytavel.ads.widget.insert.HBInsertAdView
import com.cytavel.advertbundle.AdvActivityCenter
import com.cytavel.advertbundle.interact.AdvertParams
import com.cytavel.advertbundle.interact.adverts.IAdvert
import com.cytavel.advertbundle.interact.interfces.IOnAdvertListener
import com.cytavel.advertbundle.model.MsgContentModel
import com.cytavel.advertbundle.utils.ContextUtils
import java.lang.ref.WeakReference

class AdsAdvert(
    context: Context, private val advertParams: AdvertParams, private val listener: IOnAdvertListener,
) : AdInsertEventListener(), IAdvert {

    // use a weak reference holder make sure not to leak the context we don't want the advert leaks activity
    private val contextRef: WeakReference<Context> = WeakReference(context)
    private var dialogAdapter: AdsDialogAdapter? = null
    private var closed = false

    private fun getContext(): Context? {
        return contextRef.get()
    }

    override fun load(model: MsgContentModel) {
        val context = getContext()
        if (!ContextUtils.isContextValid(context)) {
            return
        }
        closed = false
        val adView = HBInsertAdView(context!!)
        adView.setAdUnitId(model.code)
        adView.setOnAdInsertEventListener(AdsAdvertLoadListener(this, model))
        adView.loadAd()
    }

    private class AdsAdvertLoadListener(
        private val advert: AdsAdvert, private val advertContent: MsgContentModel,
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
            advert.dialogAdapter = null
        }
    }

}
