/*
 * Shows an interstitial ad dialog as one step of the home page dialog flow and reports the outcome
 * through IHomeDialogCallback. intercept first builds the HBInsertAdView and its listener, then
 * starts a load. When the load succeeds, the listener either restarts it (if onNewDataArrived
 * fired in the meantime), shows the dialog, or skips. Each run ends with skip, or with proceed
 * once the dialog is dismissed, and each end clears adView so the next intercept builds a fresh
 * view. prepareInsertAd must run before loadAd, because loadAd does nothing while adView is null.
 */
package com.cytavel.advertbundle.ads.homepage

import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.cytavel.ads.HBMobileAds
import com.cytavel.ads.widget.insert.AdInsertEventListener
import com.cytavel.ads.widget.insert.HBInsertAdView
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.homepage.homedialog.IDialogContainerListener
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogCallback
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogHandler
import com.cytavel.user.service.services.localcity.ILocalCityInfoService

class HomeCrossInsertDialogHandler : IDialogContainerListener, IHomeDialogHandler {

    //插屏广告位
    private val insertAdUnitId = "dbaf9c17f5da47e5b0ccee4fd707f5b2"
    //广告加载期间是否有新数据到达
    @Volatile private var hasNewData = false
    //定位
    private val locationManager: ILocalCityInfoService? by lazy {
        // Looked up lazily on first use; if the router returns null, loadAd falls back to the
        // plain load without a location.
        HelloRouter.getService(ILocalCityInfoService::class.java)
    }

    /**
     * Lives for one load cycle. A restart for new data keeps it, while showing, skipping or
     * failing sets it back to null.
     */
    private var adView: HBInsertAdView? = null

    override fun onPageHide() {
    }

    override fun onDestroy() {
    }

    override fun onNewDataArrived() {
        // Only marks the flag; the next successful load then discards its dialog and loads again.
        hasNewData = true
    }

    override fun intercept(context: Context, homePageModel: Any?, callback: IHomeDialogCallback) {
        prepareInsertAd(context, callback)
        loadAd(context, callback)
    }

    private fun prepareInsertAd(context: Context, callback: IHomeDialogCallback) {
        // An existing view is reused with its listener, which keeps the context and callback
        // captured when it was created.
        if (null == adView) {
            adView = HBInsertAdView(context)
            adView?.setAdUnitId(insertAdUnitId)
            adView?.setOnAdInsertEventListener(object : AdInsertEventListener() {
                override fun onAdSuccessToLoad(dialog: Dialog) {
                    if (hasNewData) {
                        // 有新数据到达，重新加载
                        hasNewData = false
                        // Uses the same view and listener, so the fresh result comes back here
                        // with the flag now false.
                        loadAd(context, callback)
                    } else {
                        if (callback.isPageVisible() && !(context is Activity && context.isFinishing)) {
                            showDialog(dialog, context)
                            // proceed is called only when the dialog closes, so the dialog flow
                            // waits until then.
                            dialog.setOnDismissListener {
                                callback.proceed()
                            }
                            callback.onShow()
                        } else {
                            callback.skip("页面不可见")
                        }
                        adView = null
                    }
                }

                override fun onAdFailedToLoad(errorCode: Int, message: String?) {
                    callback.skip(message.orEmpty())
                    adView = null
                }

            })
        }
    }
    private fun loadAd(context: Context, callback: IHomeDialogCallback) {
        //开启了开屏弹窗互斥，且已经展示过时，不再展示当前弹窗
        val isMutex = HBMobileAds.isMutual
        if (isMutex && HBMobileAds.hasShownMutual) {
            //上报弹窗未展示事件
            reportPopupNoShow(0)
            callback.skip("开屏弹窗互斥")
            adView = null
            return
        }

        val cityInfo = locationManager?.getLocalCityInfo(context)
        // With no view this block is skipped, so no load starts and the callback is never called.
        adView?.run {
            if (cityInfo != null && cityInfo.isManualSwitchSource) {
                loadAdFromAssignLocation(cityInfo.cityCode, cityInfo.adCode)
            } else {
                loadAd()
            }
        }
    }

    //广告展示
    private fun showDialog(dialog: Dialog, context: Context) {
        if (context is Activity && context.isFinishing){
            return
        }

        dialog.show()
    }

    /**
     * 开屏弹窗互斥时，上报弹窗未展示的曝光事件
     */
    private fun reportPopupNoShow(popupNoShowReason: Int) {
        val event = ExposeEvent(
            "market",
            "app_home_new",
            "market_home_popup",
            "market_home_popup",
            1)
        event.putBusinessInfo(
            "popup_noshow",
            popupNoShowReason.toString())
        HiUBT.getInstance().track(event)
    }
}
