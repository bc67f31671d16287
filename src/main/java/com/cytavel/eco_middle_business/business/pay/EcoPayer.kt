/*
 * Drives a payment and credit-sign flow for one AppCompatActivity. It takes an EcoPayViewModel
 * scoped to that activity and observes its LiveData once the activity reaches ON_CREATE.
 * View-model events become loading dialogs, guide and free-pay dialogs, cashier launches and sign
 * requests through HelloAllPay. Outcomes go back to callers through the public MutableLiveData
 * fields, except signFreePay, which suspends until its sign callback fires. The activity reference
 * is shared by every method and is cleared on ON_DESTROY, after which anything reached through
 * activity?. does nothing.
 */
package com.cytavel.eco_middle_business.business.pay

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProviders
import com.cytavel.allpay.HelloAllPay
import com.cytavel.allpay.paycomponent.listener.AggregateResultListener
import com.cytavel.allpay.paycomponent.model.entity.AllPayCoreModel
import com.cytavel.allpay.paycomponent.model.entity.DisplayModeEnum
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.sign.OnSignResultListener
import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.eco.data.model.ApiState
import com.cytavel.eco_middle_business.business.pay.model.EcoPayEntity
import com.cytavel.eco_middle_business.business.pay.model.HzSignResult
import com.cytavel.eco_middle_business.business.pay.view.DismissCode
import com.cytavel.eco_middle_business.business.pay.view.EcoFreePayDialog
import com.cytavel.eco_middle_business.business.pay.view.EcoHuazhiGuideDialog
import com.cytavel.eco_middle_business.data.business.pay.model.EcoPayResult
import com.cytavel.eco_middle_business.util.toJson
import com.cytavel.mapbundle.LocationManager
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.router.HelloRouter
import com.cytavel.ui.app.dialog.HMUILoadingDialog
import com.cytavel.vehicleplatform.utils.hideLoadingDialog
import com.cytavel.vehicleplatform.utils.showLoadingDialog
import com.cytavel.vehicleplatform.utils.showToast
import com.cytavel.vehicleplatform.utils.toYuanText
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suppressed because ViewModelProviders and OnLifecycleEvent, both used below, are deprecated in
 * androidx.
 */
@Suppress("DEPRECATION", "MemberVisibilityCanBePrivate")
class EcoPayer private constructor(
    var activity: AppCompatActivity?
) {

    companion object {

        private const val LOG_TAG = "EcoPayer"

        const val WXPAY_SCORE_CHANNEL = "wxpayScore"

        const val ALIPAY_CHANNEL = "alipay" // 支付宝支付

        /**
         * The constructor is private, so this is the only way to build a payer; each call
         * registers its own lifecycle observer on the activity.
         */
        fun newInstance(activity: AppCompatActivity) = EcoPayer(activity)

    }

    /**
     * Resolved on first access, so the result depends on the activity at that moment: null if it
     * was already cleared by ON_DESTROY.
     */
    private val viewModel: EcoPayViewModel?
        get() = viewModelLazy.value
    private val viewModelLazy: Lazy<EcoPayViewModel?> = lazy {
        val activity = this@EcoPayer.activity
        // ViewModelProviders.of scopes to the activity's ViewModelStore, so payers built on the
        // same activity share one EcoPayViewModel instance.
        val vm =  if (activity != null) ViewModelProviders.of(activity).get(EcoPayViewModel::class.java) else null
        vm
    }

    /**
     * Last entity handed to pay or dispatchPay.
     */
    private var payEntity: EcoPayEntity? = null

    /**
     * Used only for free-pay progress; built lazily in showFreePayLoading and then reused.
     */
    private var loadingDialog: HMUILoadingDialog? = null

    private var huazhiGuideDialog: EcoHuazhiGuideDialog? = null

    private var freePayDialog: EcoFreePayDialog? = null

    /**
     * Set to true for every ERROR state, including code 620, which also sets prePayErrorLiveData.
     */
    val errorLiveData = MutableLiveData<Boolean>()

    val prePayErrorLiveData = MutableLiveData<Boolean>()

    val signSuccessLiveData = MutableLiveData<Any?>()

    /**
     * Posted only when it has active observers; otherwise a toast is shown instead.
     */
    val signFailLiveData = MutableLiveData<Pair<Int, String>>()

    /**
     * First is true for a free-pay success and false for a cashier success; second is the amount
     * paid.
     */
    val paySuccessLiveData = MutableLiveData<Pair<Boolean, Int>>()

    /**
     * Examples: manual close of the free-pay dialog gives (true, -1003, message), free-pay status
     * 3 gives (true, null, null), and a cashier failure gives (false, code, msg).
     */
    val payResultLiveData = MutableLiveData<Triple<Boolean, Int?, String?>>()

    init {
        activity?.run {
            // addObserver replays events up to the current state, so observeVm still runs if the
            // payer is built after the activity was created.
            this@run.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                fun onStop() {
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
                fun onCreate() {
                    observeVm(this@run)
                }


                // Dialogs are dismissed before their references are nulled, and the activity is
                // cleared last, so the payer stops holding the destroyed activity.
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismissDialogs()
                    viewModel?.removePayQueryHandler()
                    freePayDialog = null
                    loadingDialog = null
                    huazhiGuideDialog = null
                    this@EcoPayer.activity = null
                }
            })
        }
    }

    private fun observeVm(activity: AppCompatActivity) {

        // The activity is the lifecycle owner, so every observer added here is removed
        // automatically when it is destroyed.
        viewModel?.state?.observe(activity, Observer {

            if (it == null) {
                return@Observer
            }

            when (it) {
                ApiState.State.SHOW_LOADING -> {
                    //show loading dialog
                    activity.showLoadingDialog()
                }

                ApiState.State.HIDE_LOADING -> {
                    //hide loading dialog
                    activity.hideLoadingDialog()
                }

                ApiState.State.TOKEN_ERROR -> {
                    //do something if token expired
                    HelloRouter.navigate(activity, "/user/login")
                }
                ApiState.State.ERROR -> {

                    // Code 620 is logged and reported through prePayErrorLiveData with no toast;
                    // any other code only shows its message.
                    when (it.code) {
                        620 -> {
                            Logger.log(LOG_TAG, "花芝------预付接口花芝错误（code：${it.code}；msg：${it.msg}）")
                            prePayErrorLiveData.value = true
                        }
                        else -> {
                            activity.showToast(it.msg)
                        }
                    }
                    errorLiveData.value = true

                }
                else -> {
                }
            }
        })


        // The dialog is created from the first emitted data only, but the callback is set again on
        // every emission, so toSign and payOrder use the latest data.
        viewModel?.hzGuide?.observe(activity, Observer { data ->
            kotlin.run {

                if (huazhiGuideDialog == null) {
                    huazhiGuideDialog = EcoHuazhiGuideDialog.newInstance(data)
                }

                huazhiGuideDialog?.setSignCallBack(object : EcoHuazhiGuideDialog.HZSignCallBack {
                    override fun toSign() {
                        signHuazhi(data)
                    }

                    override fun payOrder() {
                        viewModel?.getPayParamsAndPay(data)
                    }

                    override fun close() {

                    }

                })?.show(activity.supportFragmentManager)

                // Called after show so the view model learns the guide was displayed.
                viewModel?.postHuaZhiGuid()
            }
        })

        // Null cashier data is ignored; otherwise the cashier opens with this activity as context.
        viewModel?.payCashier?.observe(activity, Observer {
            it?.run {
                startAllPay(activity, this)
            }
        })

        viewModel?.freePayDialogLiveData?.observe(activity, Observer {
            kotlin.run {
                if (freePayDialog == null) {
                    freePayDialog = EcoFreePayDialog.newInstance(it)
                }

                // Inside setDismissCallback, it is the DismissCode, while the confirm callback's
                // it is the dialog data captured from the observer.
                freePayDialog?.setConfirmCallback { dialog ->
                    dialog?.dismiss()

                    viewModel?.getPayParamsAndPayFree(it)
                }?.setDismissCallback {
                    // Only a manual close counts as cancellation; other dismissals, such as
                    // confirm, report nothing.
                    if (it == DismissCode.DISMISS_BY_MANUAL) {
                        payResultLiveData.value = Triple(true, -1003, "已取消支付")
                    }
                }?.show(activity.supportFragmentManager)
            }
        })

        viewModel?.freePayLiveData?.observe(activity, Observer {

            // Status 1 shows progress, 2 reports success, 3 reports failure so the caller can fall
            // back to manual payment, and 4 shows the message only; any other value is ignored.
            when (it.status) {
                3 -> {
                    activity.showToast("免密支付失败，请手动支付")
                    loadingDialog?.dismiss()
                    payResultLiveData.value = Triple(true, null, null)
                }
                1 -> {
                    showFreePayLoading()
                }
                2 -> {
                    loadingDialog?.dismiss()
                    activity.showToast("免密支付成功")
                    // A null payResult skips the success event, although the toast has already
                    // been shown.
                    it.payResult?.run {
                        paySuccessLiveData.value = Pair<Boolean, Int>(true, this.amount)
                    }
                }
                4 -> {
                    activity.showToast(it.message)
                    loadingDialog?.dismiss()
                }

            }
        })
    }

    /**
     * Builds an alipay sign request whose memo JSON carries the order guid and the current
     * coordinates from LocationManager.
     */
    private fun signHuazhi(guidRes: EcoPayEntity) {
        val bean = SignContractBean()
        bean.sceneType = "CAR"
        bean.businessType = "24"
        bean.signChannel = "alipay"
        bean.actionOrigin = "ActivePostPaySFC"
        bean.creditModel = guidRes.hzGuidType

        val memo = HashMap<String, String?>()
        memo["paxOrderGuid"] = guidRes.paxOrderGuid
        memo["lon"] = LocationManager.getInstance().currentLatLng.longitude.toString()
        memo["lat"] = LocationManager.getInstance().currentLatLng.latitude.toString()
        bean.memo = memo.toJson()

        activity?.run {
            HelloAllPay.startSign(this, bean, object : OnSignResultListener {
                override fun onFail(code: Int, msg: String) {
                    Logger.log(LOG_TAG, "花芝------开通失败（code：${code}；msg：${msg}）")
                    // A LiveData has active observers only while an observing owner is at least
                    // STARTED.
                    if (!signFailLiveData.hasActiveObservers()) {
                        showToast("开通失败，请预付车费")
                    } else {
                        signFailLiveData.value = Pair<Int, String>(code, msg)
                    }

                }

                override fun onSuccess() {
                    Logger.log(LOG_TAG, "花芝------花芝开通成功")
                    //开通成功后再取消授权引导条
                    huazhiGuideDialog?.dismiss()
                    // Carries no data; the event itself is the signal.
                    signSuccessLiveData.value = null
                }
            })
        }
    }

    private fun showFreePayLoading() {

        // Showing a dialog on a destroyed activity would fail, so the call is dropped.
        if (activity?.isDestroyed == true) {
            return
        }
        if (loadingDialog?.isShowing == true) {
            return
        }
        // a showing dialog is left as is; a hidden one is reused, otherwise a new one is built
        if (loadingDialog != null) {
            loadingDialog?.show()
        } else {
            activity?.let {
                val builder = HMUILoadingDialog.Builder(it)
                builder.tipWord = "免密支付中..."
                loadingDialog = builder.create()

                // Neither touch nor back can close it; only statuses 2, 3 and 4 or dismissDialogs
                // do.
                loadingDialog?.setCanceledOnTouchOutside(false)
                loadingDialog?.setCancelable(false)
                loadingDialog?.show()
            }
        }
    }

    /**
     * Builds the cashier model from payResult and reports the result through the LiveData fields.
     * For example, with amount 1500, a coupon-package guid set and totalWaitPayOrderAmount 2000,
     * there are two order entries, payMoney is the yuan text of 2000, and success posts
     * Pair(false, 2000).
     */
    private fun startAllPay(context: Context, payResult: EcoPayResult) {

        val payList = ArrayList<OrderInfoBean>()
        val orderInfo = OrderInfoBean()
        orderInfo.amount = payResult.amount.toYuanText()
        orderInfo.guid = payResult.guid
        orderInfo.type = "1"
        orderInfo.businessType = payResult.businessType
        payList.add(orderInfo)//一期订单


        // TextUtils.isEmpty is true for both null and "", so only a real guid adds the second
        // order.
        val isRegularCp = !TextUtils.isEmpty(payResult.couponPackageWaitPayOrderGuid)
        if (isRegularCp) {
            val info = OrderInfoBean(
                payResult.couponPackageWaitPayOrderAmount.toYuanText(),
                payResult.couponPackageWaitPayOrderGuid, "1",
                payResult.businessType
            )
            payList.add(info)//定期订单
        }

        val allPayCoreModel = AllPayCoreModel()
        allPayCoreModel.businessType = orderInfo.businessType
        allPayCoreModel.businessScene = payResult.chargeType
        allPayCoreModel.displayMode = DisplayModeEnum.BRIEF
        allPayCoreModel.payMoney =
            if (isRegularCp) payResult.totalWaitPayOrderAmount.toYuanText() else payResult.amount.toYuanText()
        allPayCoreModel.orderInfoBean = payList
        allPayCoreModel.title = payResult.payMainTitle
        allPayCoreModel.subTitle = payResult.paySubTitle

        // Both callers pass the activity, so the cast holds.
        HelloAllPay.startPay(context as Activity, allPayCoreModel, object : AggregateResultListener {
            override fun onFail(code: Int, msg: String?) {
                val payMsg = msg
                // Without an active observer, the failure is shown as a toast with "支付失败" as the
                // fallback text for a null or empty message.
                if (
                    !payResultLiveData.hasActiveObservers()
                ) {
                    activity?.showToast(if (payMsg.isNullOrEmpty()) "支付失败" else payMsg)
                } else {
                    payResultLiveData.value = Triple(false, code, payMsg)
                }

                Logger.log(LOG_TAG, "支付------支付失败（code：${code}；msg：${payMsg}）")
            }

            override fun onSuccess() {
                paySuccessLiveData.value = Pair(
                    false,
                    if (!isRegularCp) payResult.amount
                    else payResult.totalWaitPayOrderAmount
                )
                Logger.log(LOG_TAG, "支付------支付成功")
            }
        })
    }


    /**
     * 支付
     */
    fun pay(payEntity: EcoPayEntity) {
        // Results arrive later through the observers set up in observeVm, not from this call.
        viewModel?.pay(payEntity)
        this.payEntity = payEntity
    }


    /**
     * Free pay is passed to the view model with isRegular; otherwise the cashier opens directly
     * with payResult, skipping payCashier, and isRegular is not used.
     */
    fun dispatchPay(
        isFreePay: Boolean,
        payEntity: EcoPayEntity,
        payResult: EcoPayResult,
        isRegular: Boolean = false
    ) {
        this.payEntity = payEntity
        if (isFreePay) {
            viewModel?.queryFreePayStatusRetrying(payEntity, payResult = payResult, isRegular)
        } else {
            activity?.run {
                startAllPay(this, payResult)
            }
        }
    }


    /**
     * Suspends the caller until HelloAllPay reports the sign result, then resumes with an
     * HzSignResult. Code and msg are set only on failure.
     */
    suspend fun signFreePay(creditModel: String, paxOrderGuid: String, signChannel: String) = suspendCancellableCoroutine<HzSignResult> {


        val bean = SignContractBean()
        bean.sceneType = "CAR"
        bean.businessType = "24"
        // The channel comes from the caller instead of being fixed to alipay as in signHuazhi.
        bean.signChannel = signChannel
        bean.actionOrigin = "ActivePostPaySFC"
        bean.creditModel = creditModel

        val memo = HashMap<String, String?>()
        memo["paxOrderGuid"] = paxOrderGuid
        memo["lon"] = LocationManager.getInstance().currentLatLng.longitude.toString()
        memo["lat"] = LocationManager.getInstance().currentLatLng.latitude.toString()
        bean.memo = memo.toJson()

        activity?.run {
            HelloAllPay.startSign(this, bean, object : OnSignResultListener {
                override fun onFail(code: Int, msg: String) {
                    Logger.log(LOG_TAG, "免密开通失败（code：${code}；msg：${msg}）")
                    val result = HzSignResult()
                    result.isSuccess = false
                    result.code = code
                    result.msg = msg
                    it.resume(result)
                }

                override fun onSuccess() {
                    Logger.log(LOG_TAG, "免密开通成功")
                    val result = HzSignResult()
                    result.isSuccess = true
                    it.resume(result)
                }
            })
        }
    }

    /**
     * The two fragment dialogs are checked through their underlying dialog, and each dialog is
     * dismissed only if it is showing.
     */
    fun dismissDialogs() {
        if (huazhiGuideDialog?.dialog?.isShowing == true) {
            huazhiGuideDialog?.dismiss()
        }
        if (freePayDialog?.dialog?.isShowing == true) {
            freePayDialog?.dismiss()
        }
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Process-wide map from caller-chosen keys to payers; an entry keeps its payer reachable until
     * removePayer is called.
     */
    object EcoPayStore {
        private val payerMap = hashMapOf<String, EcoPayer>()

        /**
         * Returns null when no payer was stored under the key.
         */
        fun getPayer(key: String): EcoPayer? = payerMap.get(key)
        fun putPayer(key: String, payer: EcoPayer) {
            // A second put under the same key replaces the earlier payer.
            payerMap[key] = payer
        }
        fun removePayer(key: String) {
            if (payerMap.containsKey(key)) {
                payerMap.remove(key)
            }
        }
    }
}
