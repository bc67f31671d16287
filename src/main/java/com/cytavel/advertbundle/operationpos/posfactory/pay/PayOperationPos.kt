/*
 * Loads a payment-scene banner for an operation position and binds it into a lazily created
 * PayBannerView. loadPosInfo runs the network request in a coroutine owned by coroutineSupport.
 * bindBannerInfo then fills the view, records an exposure event and installs a click handler that
 * records a click and opens the banner URL with scene parameters. The host context must be a
 * LifecycleOwner, because construction registers this object as an observer and the ON_DESTROY
 * event destroys the coroutine support. Every scene-specific string (URL parameters, page id,
 * resource id) is chosen by a when over paySceneEnum.
 */
package com.cytavel.advertbundle.operationpos.posfactory.pay

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.advertbundle.Advert
import com.cytavel.advertbundle.netapi.client.AdvertNetClient
import com.cytavel.advertbundle.netapi.service.AdRequestService
import com.cytavel.advertbundle.operationpos.LoadCallBack
import com.cytavel.advertbundle.operationpos.basepos.OperationPos
import com.cytavel.advertbundle.operationpos.posfactory.pay.model.api.PayBannerRequest
import com.cytavel.advertbundle.operationpos.posfactory.pay.model.entity.PayBannerInfo
import com.cytavel.advertbundle.operationpos.posfactory.pay.view.PayBannerView
import com.cytavel.advertbundle.utils.AdUbtUtils
import com.cytavel.advertbundle.utils.AdvertH5Helper
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.networking.http.core.await
import kotlinx.coroutines.launch

class PayOperationPos(context: Context, paySceneEnum: PaySceneEnum): OperationPos(), LifecycleObserver {

    var hostContext: Context = context
    var paySceneEnum: PaySceneEnum = paySceneEnum
    private val coroutineSupport = CoroutineSupport()

    /**
     * The cast throws ClassCastException if the context is not a LifecycleOwner; registering here
     * means onDestroy follows the host's lifecycle without the caller wiring it.
     */
    init {
        (hostContext as LifecycleOwner).lifecycle.addObserver(this)
    }

    override fun loadPosInfo(back: LoadCallBack?) {
        HiLogger.log(paySceneEnum.title)
        // The request and its await run inside coroutineSupport, which ties them to the object
        // that onDestroy destroys.
        coroutineSupport.launch {
            // The request carries posCode from the base class and the scene's index, so each scene
            // asks for its own banner.
            val call = AdvertNetClient.getPlatformService(AdRequestService::class.java).loadPayBanner(PayBannerRequest(posCode,paySceneEnum.index))
            val response = call.await()
            // A successful response goes to bindBannerInfo, which reports success to the callback;
            // an API-level failure forwards its code and message instead.
            if (response.isSuccess) {
                bindBannerInfo(response.data, back)
            } else if (response.isApiFailed) {
                back?.onLoadFailed(response.code, response.msg)
            }
        }


    }

    private fun bindBannerInfo(bannerInfo: PayBannerInfo, back: LoadCallBack?){
        // Only the first entry of payOperationPos is used; a null or empty list skips view setup,
        // yet onLoadSuccess below still runs, so on a first load the callback can receive this
        // position with view still null.
        bannerInfo.payOperationPos?.takeIf { it.isNotEmpty() }?.get(0)?.also {bannerPos->
            if(view==null){
                view = PayBannerView(hostContext)
            }
            (view as PayBannerView).setBannerInfo(bannerPos.message,bannerPos.posPicUrl)
            trackFlagExposure(bannerPos.guid,bannerPos.title)
            (view as PayBannerView).clickListener = object: PayBannerView.PayBannerOnClickListener {
                override fun onClick(view: View) {
                    trackContentClick(bannerPos.guid,bannerPos.title)
                    // The URL is formatted when the click happens, so it uses the scene set at
                    // that moment.
                    Advert.jumpWeb(hostContext, WebStarter.create(hostContext).url(formatUrl(bannerPos.url)))
                }

            }
        }
        back?.onLoadSuccess(this)
    }

    // Appends the access origin and pay scene parameters for the current scene
    private fun formatUrl(url: String?): String{
        // Example: for BALANCE_RECHARGE, addParams adds accessOrign=APP_charge_success and
        // payScenes=charge. A when used as an expression must cover every enum constant, so a new
        // scene will not compile until it is added here, in getPageId and in getResourceId.
        return when(paySceneEnum){
            PaySceneEnum.BALANCE_RECHARGE -> {
                AdvertH5Helper.addParams(url,"accessOrign","APP_charge_success","payScenes","charge")
            }
            PaySceneEnum.BALANCE_WITHDRAWAL -> {
                AdvertH5Helper.addParams(url,"accessOrign","APP_accountbalance_withdraw_success","payScenes","accountbalance_withdraw")
            }
            PaySceneEnum.RED_PACKET_WITHDRAWAL -> {
                AdvertH5Helper.addParams(url,"accessOrign","APP_redpocket_withdraw_success","payScenes","redpocket_withdraw")
            }
            PaySceneEnum.SWITCH_TO_BALANCE -> {
                AdvertH5Helper.addParams(url,"accessOrign","APP_redpocket_trans_to_reward","payScenes","redpocket_trans_to_reward")
            }
        }
    }

    private fun trackFlagExposure(guid: String?, title: String?){
        // A null guid or title becomes an empty string because the map holds only non-null String
        // values.
        val param = hashMapOf<String, String>().apply {
            put("flagType", guid ?: "")
            put("flagValue", title ?: "")
        }
        AdUbtUtils.trackPageView("营销", getPageId(), param)
    }

    private fun trackContentClick(guid: String?, title: String?){
        val param = hashMapOf<String, String>().apply {
            put("contentId", guid ?: "")
            put("contentName", title ?: "")
            // The resource id goes into the parameter map and is also passed as a separate
            // argument to trackClick.
            put("resourceId", getResourceId())
            put("resourceType", "2")
        }
        AdUbtUtils.trackClick("营销", getPageId(), getResourceId(), param)
    }

    /**
     * Page ids are fixed per scene, so exposure and click events for the same scene share one page
     * id.
     */
    private fun getPageId(): String{
        return when(paySceneEnum){
            PaySceneEnum.BALANCE_RECHARGE -> {"APP_充值成功页_banner"}
            PaySceneEnum.BALANCE_WITHDRAWAL -> {"APP_余额提现成功页_banner"}
            PaySceneEnum.RED_PACKET_WITHDRAWAL -> {"APP_红包提现成功页_banner"}
            PaySceneEnum.SWITCH_TO_BALANCE -> {"APP_红包转余额成功页_banner"}
        }
    }

    private fun getResourceId(): String{
        return when(paySceneEnum){
            PaySceneEnum.BALANCE_RECHARGE -> {"topup_paysucc_b01"}
            PaySceneEnum.BALANCE_WITHDRAWAL -> {"balance_withdraw_b01"}
            PaySceneEnum.RED_PACKET_WITHDRAWAL -> {"redpocket_withdraw_b01"}
            PaySceneEnum.SWITCH_TO_BALANCE -> {"redpocket_trans_to_reward_b01"}
        }
    }

    /**
     * Runs on the host's ON_DESTROY through the observer added in init.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy() {
        coroutineSupport.destroy()
    }


}
