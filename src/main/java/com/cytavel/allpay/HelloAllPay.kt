/*
 * Gives the host one object of static entry points into the pay library. It stores the app config,
 * then turns each call's model into the object that does the work: a cashier dialog helper, an
 * HBAllPayManager, a FreezeBridge or a sign request. Signing runs in two steps: the gateway's
 * signNoPwd answer yields a sign string, which SignHelperActivity hands to the channel. Network
 * calls run on the io scheduler and report on the main thread, and the nested SignObserver turns
 * gateway and login failures into listener failures. Several entry points are aliases that call
 * the same method.
 */
package com.cytavel.allpay

import android.app.Activity
import com.cytavel.allpay.freeze.FreezeBridge
import com.cytavel.allpay.freeze.FreezeModel
import com.cytavel.allpay.init.AllPayConfig
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.paycomponent.HelloPayDialogHelper
import com.cytavel.allpay.paycomponent.PayComponetService
import com.cytavel.allpay.paycomponent.listener.AggregateResultListener
import com.cytavel.allpay.paycomponent.model.entity.AggregateData
import com.cytavel.allpay.paycomponent.model.entity.AllPayCoreModel
import com.cytavel.allpay.paycomponent.model.entity.PayWithSignModelV2
import com.cytavel.allpay.sign.OnSignResultListener
import com.cytavel.allpay.sign.activity.SignHelperActivity
import com.cytavel.allpay.sign.model.HBSignErrorType
import com.cytavel.allpay.sign.model.HBSignType
import com.cytavel.allpay.sign.model.api.SignContractRequest
import com.cytavel.allpay.sign.model.api.UnSignContractRequest
import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.allpay.sign.model.entity.UnSignContractBean
import com.cytavel.allpay.utils.JsonUtils
import com.cytavel.networking.http.core.callback.ApiObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The pay library's entry: start-up config, the standard cashier, pay with sign, freeze, (un)sign. */
object HelloAllPay {

    /** Keeps the host app's config; the app start calls it once. */
    @JvmStatic
    fun init(config: AllPayConfig) {
        // The config is only stored here; nothing in this object checks that it was set before the
        // other entry points run.
        InitDataHolder.appConfig = config
    }

    /** Opens the standard cashier (channel list in a bottom sheet) for the model's orders. */
    @JvmStatic
    fun startPay(activity: Activity, model: AllPayCoreModel, listener: AggregateResultListener?) {
        // Null model fields become defaults before they reach the helper: empty strings, a balance
        // of "0" and an empty order list. The builder then sets title, params, default channel and
        // listener before showPayDialog.
        HelloPayDialogHelper(
            activity, model.businessType ?: "", model.businessScene ?: "", model.payMoney ?: "",
            model.balance ?: "0", model.orderInfoBean.orEmpty(), false, model.adCode, model.cityCode,
            model.creditModel ?: "", model.signChannel ?: ""
        ).setTitle(model.title, model.subTitle)
            .setParamsExt(model.paramsExt)
            .setDefaultChannelSetting(model.defaultChannelSetting)
            .setOnPayResultListener(listener)
            .showPayDialog()
    }

    /** The H5 page's name for [startPay]. */
    @JvmStatic
    fun createAllPay(activity: Activity, model: AllPayCoreModel, listener: AggregateResultListener?) =
        startPay(activity, model, listener)

    /** Pays on the model's channel and signs its no-password agreement in the same step. */
    @JvmStatic
    fun payWithSign(activity: Activity, model: PayWithSignModelV2, listener: AggregateResultListener?) {
        val data = AggregateData()
        // Text that is not a number gives 0.0: "12.50" becomes 12.5, while null or "abc" becomes
        // 0.0.
        data.amount = model.amount?.toDoubleOrNull() ?: 0.0
        data.channel = model.channel
        data.businessType = model.businessType
        data.ordersData = model.orders
        // Marks the aggregate as pay and sign in one step.
        data.isPayAndGranted = true
        data.signChannel = model.signChannel
        data.creditModel = model.creditModel
        data.actionOrigin = model.actionOrigin
        data.adCode = model.adCode
        data.cityCode = model.cityCode
        // Data and listener must be set before startPay, and the apply block guarantees that
        // order.
        HBAllPayManager(activity).apply {
            setAggregateData(data)
            setAggregateResultListener(listener)
        }.startPay()
    }

    /** Freezes (pre-authorises) an amount. */
    @JvmStatic
    fun preAuthFreeze(activity: Activity, model: FreezeModel, listener: AggregateResultListener?) {
        // The freeze flow is left wholly to FreezeBridge, started with the activity.
        FreezeBridge(model, listener).startFreeze(activity)
    }

    /**
     * Signs a no-password agreement: the gateway gives the sign string, then the channel's sign
     * module (Alipay pay-after-use, WeChat pay score) runs in SignHelperActivity.
     */
    @JvmStatic
    fun signContract(activity: Activity, bean: SignContractBean, listener: OnSignResultListener?) {
        val request = SignContractRequest()
        request.signChannel = bean.signChannel
        request.creditModel = bean.creditModel
        request.actionOrigin = bean.actionOrigin
        request.sceneType = bean.sceneType
        request.businessType = bean.businessType
        request.memo = bean.memo
        request.paySignOrderNo = bean.paySignOrderNo
        // Subscribed on io and observed on the main thread, so the success branch can start an
        // activity.
        HelloAllPayNetClient.getService(PayComponetService::class.java).signNoPwd(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SignObserver<String>(listener) {
                override fun onApiSuccess(signStr: String?) {
                    // The base handling runs first, then the empty-string check.
                    super.onApiSuccess(signStr)
                    // No sign string means no activity is started, and the listener gets
                    // RES_DATA_EMPTY instead.
                    if (signStr.isNullOrEmpty()) {
                        listener?.onFail(HBSignErrorType.RES_DATA_EMPTY.errorCode, HBSignErrorType.RES_DATA_EMPTY.errorMsg)
                        return
                    }
                    // Takes the first enum entry whose signChannel or type equals the bean's
                    // signChannel; with no match, the raw signChannel (or "" if it is null) is
                    // passed as the type.
                    val type = HBSignType.values().firstOrNull { it.signChannel == bean.signChannel || it.type == bean.signChannel }
                    // The whole bean goes along as JSON, and the activity's outcome reaches the
                    // listener through the callback.
                    SignHelperActivity.start(activity, type?.type ?: bean.signChannel.orEmpty(), signStr,
                        JsonUtils.toJson(bean), object : SignHelperActivity.CallBack {
                            override fun onSuccess() {
                                listener?.onSuccess()
                            }

                            override fun onFailure(code: Int, msg: String) {
                                listener?.onFail(code, msg)
                            }
                        })
                }
            })
    }

    /** Signs the balance (wallet) no-password agreement from the given page. */
    @JvmStatic
    fun sign(activity: Activity, actionOrigin: String, listener: OnSignResultListener?) {
        // Only channel, scene and origin are filled; the bean's other fields stay at their
        // defaults.
        val bean = SignContractBean()
        bean.signChannel = HBSignType.SIGN_BALANCE.signChannel
        bean.sceneType = HBSignType.SIGN_BALANCE.scene
        bean.actionOrigin = actionOrigin
        signContract(activity, bean, listener)
    }

    /**
     * Alias of signContract.
     */
    @JvmStatic
    fun startSign(activity: Activity, bean: SignContractBean, listener: OnSignResultListener?) =
        signContract(activity, bean, listener)

    @JvmStatic
    fun signContractWithoutPassword(activity: Activity, bean: SignContractBean, listener: OnSignResultListener?) =
        signContract(activity, bean, listener)

    /** Closes a scene's no-password agreement. */
    @JvmStatic
    fun unSignContract(activity: Activity, bean: UnSignContractBean, listener: OnSignResultListener?) {
        // Only origin, scene and channel are sent for unsigning.
        val request = UnSignContractRequest()
        request.actionOrigin = bean.actionOrigin
        request.sceneType = bean.sceneType
        request.signChannel = bean.signChannel
        HelloAllPayNetClient.getService(PayComponetService::class.java).unSignNoPwd(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SignObserver<String>(listener) {
                // The returned data is ignored, so any gateway success counts as unsigned.
                override fun onApiSuccess(data: String?) {
                    super.onApiSuccess(data)
                    listener?.onSuccess()
                }
            })
    }

    @JvmStatic
    fun unSignContractWithoutPassword(activity: Activity, bean: UnSignContractBean, listener: OnSignResultListener?) =
        unSignContract(activity, bean, listener)

    /** Gateway failures of a (un)sign call go to the listener; no login is NOT_LOGIN. */
    private abstract class SignObserver<T>(val listener: OnSignResultListener?) : ApiObserver<T>() {
        // The gateway's code is passed through, and a null message becomes UNKNOWN_ERROR's
        // message.
        override fun onApiFailed(code: Int, msg: String?) {
            super.onApiFailed(code, msg)
            listener?.onFail(code, msg ?: HBSignErrorType.UNKNOWN_ERROR.errorMsg)
        }

        // Base handling runs before the listener hears NOT_LOGIN.
        override fun notLoginOrTokenInvalid() {
            super.notLoginOrTokenInvalid()
            listener?.onFail(HBSignErrorType.NOT_LOGIN.errorCode, HBSignErrorType.NOT_LOGIN.errorMsg)
        }
    }
}
