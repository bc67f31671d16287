/*
 * Runs a bottom-sheet checkout for one set of orders, from fetching the pay channels to reporting
 * the payment result. showPayDialog validates the input and requests the available pay channels
 * through RxJava. It splits the response into shown and folded lists, and initPayDialog renders
 * them in a reused HelloPayView inside a lazily built BottomDialog. When the user submits, goPay
 * assembles an AggregateData and hands it to HBAllPayManager, whose callbacks dismiss the sheet
 * and forward the outcome to the listener from setOnPayResultListener. Progress flags on the
 * PayHolderCenter singleton and the cancelFlag field decide whether a new query may start and
 * whether a dismissal counts as a cancel.
 */
package com.cytavel.allpay.paycomponent

import com.cytavel.allpay.R
import android.app.Activity
import com.cytavel.allpay.HBAllPayManager
import com.cytavel.allpay.init.IAllPayLocationInfo
import com.cytavel.allpay.init.IToastMsgListener
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.paycomponent.listener.AgentArearCallBackListener
import com.cytavel.allpay.paycomponent.listener.AggregateResultListener
import com.cytavel.allpay.paycomponent.model.entity.AggregateData
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.paycomponent.model.entity.HuaBeiInfoBean
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.paycomponent.view.BottomDialog
import com.cytavel.allpay.paycomponent.view.HelloPayView
import com.cytavel.allpay.utils.EmptyUtils
import com.cytavel.allpay.utils.JsonUtils
import com.cytavel.allpay.utils.PayNumUtils
import com.cytavel.allpay.utils.SystemUtils
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.networking.http.core.callback.ApiObserver
import com.cytavel.ui.app.dialog.HMUILoadingDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * One helper serves one checkout: payMoney and balance arrive as strings and are parsed later by
 * PayChannelDataTransfer and PayNumUtils, while adCode and cityCode may be null or blank, in which
 * case goPay falls back to the app's location info.
 */
class HelloPayDialogHelper(
    private val context: Activity,
    private val businessType: String,
    private val businessScene: String,
    private val payMoney: String,
    private val balance: String,
    private val payList: List<OrderInfoBean>,
    private val needSpecialPay: Boolean? = false,
    private val adCode: String?,
    private val cityCode: String?,
    private val creditModel: String = "",
    private val signChannel: String = "",
) {

    /**
     * Built on first access in initPayDialog and then reused, so a channel reload refreshes the
     * same sheet; its show listener clears isCheckPayInProgress, so that flag only covers the span
     * from the query until the sheet appears.
     */
    private val mDialog: BottomDialog by lazy {
        BottomDialog(context, R.style.payDialog).apply {
            setOnShowListener {
                PayHolderCenter.getInstance().isCheckPayInProgress = false
            }
        }
    }

    /**
     * Channels placed behind the fold; cleared and refilled together with mShowPayTypeList on each
     * successful query, and both lists are logged as one scheme in trackShowDialogEvent.
     */
    private val mFoldPayTypeList: MutableList<PayTypeBean> = ArrayList()

    private val mShowPayTypeList: MutableList<PayTypeBean> = ArrayList()

    private val TAG: String = "HelloPayDialogHelper";

    /**
     * Receives the final outcome: onSuccess, pay failures, -1007 or 4005 from the channel query,
     * -1001 for a bad amount and -1003 when the sheet is closed without a result.
     */
    private var mOnPayResultListener: AggregateResultListener? = null

    private var payTypeView: HelloPayView? = null

    private var payListStr: String? = null

    // 判断用户是否签约
    private var hasSigned = false

    private var marketId: String? = ""

    private var defaultOpen: Boolean = false

    private var loadingDialog: HMUILoadingDialog? = null

    /**
     * Last successful channel response, null until one arrives; passed to the view and read for
     * the "text" tracking field.
     */
    private var mPayTypeData: PayTypeData? = null

    private var title: String? = ""

    private var subTitle: String? = ""

    private var paramsExt: HashMap<String, Any>? = null

    private var defaultChannelSetting: String? = ""

    /**
     * Set true once HBAllPayManager reports a final result, so the dismiss listener does not also
     * report -1003; set false again for the retryable -1999 failure.
     */
    private var cancelFlag = false

    /**
     * Like the other setters this returns the helper for chaining; values are read only when
     * initPayDialog runs, so they must be set before showPayDialog.
     */
    fun setTitle(title: String?, subTitle: String?): HelloPayDialogHelper {
        this.title = title
        this.subTitle = subTitle
        return this
    }

    fun setParamsExt(ext: HashMap<String, Any>?): HelloPayDialogHelper {
        this.paramsExt = ext
        return this
    }

    fun setDefaultChannelSetting(defaultChannelSetting: String?): HelloPayDialogHelper {
        this.defaultChannelSetting = defaultChannelSetting
        return this
    }

    /**
     * Each call builds a new loading dialog and replaces the reference, so closeLoading only
     * dismisses the latest one; back can cancel it but a touch outside cannot.
     */
    fun showLoading() {
        loadingDialog = HMUILoadingDialog.Builder(context).withTipWord("").create()
        loadingDialog?.setCanceledOnTouchOutside(false)
        loadingDialog?.setCancelable(true)
        loadingDialog?.show()
    }

    fun closeLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Any of the guards returns silently with no listener callback: a payment already running,
     * invalid order data (PayChannelDataTransfer.isDataInvalid), or a channel-list check already
     * in progress.
     */
    fun showPayDialog() {
        if (PayHolderCenter.getInstance().isPayInProgress()) {
            return
        }
        if (PayChannelDataTransfer.isDataInvalid(
                context,
                businessType,
                businessScene,
                payMoney,
                balance,
                payList,
            )
        ) {
            return
        }
        payListStr = JsonUtils.toJson(payList)
        // 如果当前有查询支付渠道列表 则 return
        if (PayHolderCenter.getInstance().isCheckPayListInProgress()) {
            return
        }
        // Cleared again by the dialog's show listener, onApiFailed, notLoginOrTokenInvalid,
        // closeEmptyChannel or the finishing-activity branch of initPayDialog.
        PayHolderCenter.getInstance().isCheckPayInProgress = true;
        showLoading()
        // 如果数据查询支持支付渠道
        HelloAllPayNetClient.getService(PayComponetService::class.java)
            .checkPayTypeList(
                PayTypeListRequestHelper.getRequestByOldStandardCashier(
                    context,
                    businessType, adCode, cityCode, businessScene, payList, defaultChannelSetting
                )
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<PayTypeData>() {

                // Runs on the main thread because of observeOn, so it may touch views; the sign,
                // agreement and marketing fields are stored before the empty check.
                override fun onApiSuccess(data: PayTypeData) {
                    super.onApiSuccess(data)
                    hasSigned = data.signState
                    defaultOpen = data.defaultOpenAgreement
                    marketId = data.marketingActivityId
                    mPayTypeData = data
                    // An empty channel list ends the flow with -1007 and never shows the sheet.
                    if(EmptyUtils.isEmpty(data.channelList)){
                        closeEmptyChannel(-1007, "当前没有可用的支付渠道")
                        return
                    }
                    mShowPayTypeList.clear()
                    mFoldPayTypeList.clear()
                    PayChannelDataTransfer.fillPayTypeList(
                        data, mShowPayTypeList, mFoldPayTypeList,
                        payMoney, balance
                    )
                    initPayDialog()
                }

                // Unlike success, a failed query still shows the sheet with a locally generated
                // default channel list, except for code 4005.
                override fun onApiFailed(code: Int, msg: String?) {
                    PayHolderCenter.getInstance().isCheckPayInProgress = false;

                    super.onApiFailed(code, msg)
                    // Tracking is wrapped so an analytics exception cannot stop the fallback
                    // below.
                    try {
                        val event = PageViewEvent("platform", "PaymentError")
                        event.putBusinessInfo("isStandardCashierNew", "False")
                        event.putBusinessInfo("ApiName", "com.alphapay.getPayChannel")
                        event.putBusinessInfo("ErrorCode", "" + code)
                        event.putBusinessInfo("ErrorMsg", msg)

                        if (payList.isNotEmpty()) {
                            event.putBusinessInfo("order_voucher_no", payList[0].guid)
                            event.putBusinessInfo("business_trade_no", payList[0].orderId)
                        }

                        HiUBT.getInstance().trackEvent(event)
                    } catch (_: Exception) {
                    }
                    // 4005 is reported to the result listener and no sheet is shown.
                    if (code == 4005) {
                        //4005(外层业务自行提示)返回时关闭支付组件，通知外层
                        closeEmptyChannel(code, "" + msg)
                        return
                    }
                    PayChannelDataTransfer.generateDefaultPayTypeList(
                        mShowPayTypeList,
                        mFoldPayTypeList
                    )
                    initPayDialog()
                }

                // Only loading and the two flags are reset here; no sheet is shown and the result
                // listener gets no callback.
                override fun notLoginOrTokenInvalid() {
                    super.notLoginOrTokenInvalid()
                    closeLoading()
                    PayHolderCenter.getInstance().isCheckPayListInProgress = false
                    PayHolderCenter.getInstance().isCheckPayInProgress = false
                }
            })
    }

    public fun setOnPayResultListener(listener: AggregateResultListener?): HelloPayDialogHelper {
        this.mOnPayResultListener = listener
        return this
    }

    /**
     * Shared end point of both the success and the fallback path.
     */
    private fun initPayDialog() {
        // If the activity is already finishing, no dialog is attached to it. Loading is closed
        // while the activity still has its window, and the in-progress flag is reset.
        if (context.isDestroyed || context.isFinishing) {
            if (!context.isDestroyed) closeLoading()
            PayHolderCenter.getInstance().isCheckPayInProgress = false;
            return
        }
        closeLoading()
        PayHolderCenter.getInstance().isCheckPayListInProgress = false
        val checkBalanceEnough = PayChannelDataTransfer.checkEnoughPay(payMoney, balance)
        // The view is kept across reloads so the content view set on the dialog stays the same
        // object that setPayTypeData refreshes.
        if (payTypeView == null) {
            payTypeView = HelloPayView(context)
        }
        payTypeView?.run {
            setPayPrice(payMoney)
            setTitle(title, subTitle)
            setPayTypeData(
                PayChannelDataTransfer.convertListItemType(mShowPayTypeList),
                PayChannelDataTransfer.convertListItemType(mFoldPayTypeList),
                balance, checkBalanceEnough, hasSigned, defaultOpen, mPayTypeData
            )
            setOnPaySubmitListener(object : HelloPayView.OnPaySubmitListener {
                override fun onChange(
                    type: String,
                    selectGrant: Boolean,
                    huaBeiInfoBean: HuaBeiInfoBean?,
                    channelData: PayTypeBean,
                ) {
                    // Order on submit: track the click with the current toggle state, start
                    // payment, then possibly re-query channels for this channel code.
                    trackPayBtnEven(type)
                    goPay(type, selectGrant, huaBeiInfoBean, channelData);
                    checkReloadPayChannel(type)
                }
            })
        }
        // Cancelling goes through dismissPayDialog, which triggers the dismiss listener and so
        // reports -1003 unless cancelFlag is set.
        payTypeView?.onCancelListener = {
            dismissPayDialog()
        }
        // When the sheet is already showing (a reload), only the view's data is updated; content
        // and listeners are set just once per show.
        if (!mDialog.isShowing) {
            mDialog.setContentView(payTypeView!!)
            mDialog.setOnDismissListener { _ ->
                PayHolderCenter.getInstance().isCheckPayInProgress = false;
                if (cancelFlag) {
                    return@setOnDismissListener
                }
                mOnPayResultListener?.onFail(-1003, "已取消支付")
            }
            mDialog.show()
        }
        trackShowDialogEvent(payTypeView?.getCurPayStates() ?: false)
    }

    /**
     * The app config holds a JSON list of channel codes; for example, if it is ["A","B"] and the
     * user pays with "B", the flag is cleared and showPayDialog runs again to refresh the
     * channels. Blank config or a parse result of null does nothing.
     */
    private fun checkReloadPayChannel(channelCode: String) {
        InitDataHolder.getAppConfig()?.switchConfig?.payWithSignHandler?.refreshPayChannelConfig?.let { rawConfig ->
            if (rawConfig.isNotEmpty()) {
                JsonUtils.fromJsonList(rawConfig, String::class.java)?.let { list ->
                    if (list.contains(channelCode)) {
                        // 如果包含这个 channelCode 则进行刷新支持支付渠道请求
                        PayHolderCenter.getInstance().isCheckPayInProgress = false;
                        showPayDialog()
                    }
                }
            }
        }
    }

    /**
     * Ends a query without a sheet: closes loading, clears both flags and passes the code to the
     * result listener.
     */
    private fun closeEmptyChannel(code: Int, msg: String?) {
        closeLoading()
        PayHolderCenter.getInstance().isCheckPayListInProgress = false
        PayHolderCenter.getInstance().isCheckPayInProgress = false;
        mOnPayResultListener?.onFail(code, msg);
    }

    private fun goPay(
        type: String, selectGrant: Boolean, huaBeiInfoBean: HuaBeiInfoBean?,
        channelData: PayTypeBean
    ) {
        val aggregateData = AggregateData()
        // An illegal amount disables submit, closes the sheet and reports -1001 before any pay
        // request is built.
        val legalNum = PayNumUtils.isLegalNum(payMoney)

        if (!legalNum) {
            payTypeView?.setSubmitBtnEnable(false);
            dismissPayDialog()
            mOnPayResultListener?.onFail(-1001, "订单金额输入异常")
            return
        }
        // A parse failure is swallowed, leaving amount as AggregateData set it; no error is
        // reported.
        try {
            aggregateData.amount = payMoney.toDouble()
        }catch (_:Exception){

        }

        aggregateData.channel = type
        aggregateData.ordersData = payList;
        aggregateData.isPayAndGranted = selectGrant
        aggregateData.fqNum = huaBeiInfoBean?.fqNum
        aggregateData.fqSellerPercent = huaBeiInfoBean?.fqSellerPercent
        aggregateData.marketId = marketId

        // 未传入时使用应用配置中的定位信息
        val adCodeFinal = if (adCode.isNullOrBlank()) {
            val curLocation: IAllPayLocationInfo? = InitDataHolder.getAppConfig()?.locationInfo
            curLocation?.getAdcode() ?: ""
        } else {
            adCode
        }
        aggregateData.adCode = adCodeFinal

        val cityCodeFinal = if (cityCode.isNullOrBlank()) {
            val appCurLocation: IAllPayLocationInfo? = InitDataHolder.getAppConfig()?.locationInfo
            appCurLocation?.getCityCode() ?: ""
        } else {
            cityCode
        }
        aggregateData.cityCode = cityCodeFinal

        aggregateData.signChannel = signChannel

        aggregateData.creditModel = creditModel

        aggregateData.businessType = businessType

        aggregateData.actionOrigin = "StandardCashier"

        val hbAllPay = HBAllPayManager(context)
        hbAllPay.setParamsExt(paramsExt)
        hbAllPay.setAggregateData(aggregateData)
        hbAllPay.setChannelData(channelData)
        // A fresh HBAllPayManager is created for each submit, with a new listener.
        hbAllPay.setAggregateResultListener(object : AggregateResultListener {
                override fun onSuccess() {
                    cancelFlag = true
                    payTypeView?.setSubmitBtnEnable(true)
                    dismissPayDialog()
                    mOnPayResultListener?.onSuccess()
                }

                // -1999 keeps the sheet open for another try and shows the message as a toast if
                // not blank; any other code sets cancelFlag before dismissing so only this
                // failure, not -1003, reaches the listener.
                override fun onFail(code: Int, result: String?) {
                    payTypeView?.setSubmitBtnEnable(true)
                    if (code != -1999) {
                        cancelFlag = true
                        mOnPayResultListener?.onFail(code, result)
                        dismissPayDialog()
                    } else {
                        cancelFlag = false
                        if (!result.isNullOrBlank()) {
                            val toastListener: IToastMsgListener? =
                                InitDataHolder.getAppConfig()?.toastListener
                            toastListener?.showToast(result)
                        }
                    }
                }
            })
        // Fired when the pay manager loads its component data; it only sends an exposure event
        // carrying the channel, order guid and business codes.
        hbAllPay.setArearCallBackListener(object : AgentArearCallBackListener {
                override fun onLoadArear(componentData: ComponentData) {
                    val event = ExposeEvent(
                        "platform",
                        "StandardCashier",
                        "getPayMessage",
                        "getPayMessage",
                        1
                    )
                    event.putBusinessInfo("isStandardCashierNew", "False")
                    event.putBusinessInfo("fund_channels", componentData.channel)
                    event.putBusinessInfo("order_voucher_no", componentData.guid)
                    event.putBusinessInfo("business_operate_code", businessScene)
                    event.putBusinessInfo("business_line_code", businessType)
                    mPayTypeData?.let {
                        event.putBusinessInfo("text", it.moreChannelTip ?: "")
                    }
                    HiUBT.getInstance().trackEvent(event)
                }
            })
        hbAllPay.startPay()

        // Runs right after startPay so a second tap cannot start a parallel payment.
        payBtnFilterFastClick()
    }

    /**
     * Submit stays disabled for 5000 ms and is re-enabled only if the activity is alive and the
     * sheet is still showing; callbacks from HBAllPayManager may re-enable it sooner.
     */
    private fun payBtnFilterFastClick() {
        payTypeView?.setSubmitBtnEnable(false);
        payTypeView?.postDelayed({
            if (!context.isDestroyed && !context.isFinishing && mDialog.isShowing) {
                payTypeView?.setSubmitBtnEnable(true);
            }
        }, 5000)
    }

    /**
     * Public so the host can close the sheet; skipped on a destroyed activity, where the dialog's
     * window is gone.
     */
    fun dismissPayDialog() {
        if (context.isDestroyed) {
            return
        }

        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }


    /**
     * Logs the shown and folded channels as one JSON scheme plus order, discount and toggle state;
     * any exception is swallowed so tracking cannot break display.
     */
    private fun trackShowDialogEvent(curPayStates: Boolean) {
        try {
            val list: MutableList<PayTypeBean> = ArrayList()
            list.addAll(mShowPayTypeList)
            list.addAll(mFoldPayTypeList)
            val payTypeStr = JsonUtils.toJson(list)

            // Three states: "NONE" when the view hides the no-password switch, otherwise "ON" or
            // "OFF" from its current state.
            val isShowAliToggleButton: String = if (payTypeView?.getIsShowNoPwdPay() == true) {
                if (payTypeView?.getCurPayStates() == true) {
                    "ON"
                } else {
                    "OFF"
                }
            } else {
                "NONE"
            }

            val event = PageViewEvent("platform", "StandardCashier")
            event.putBusinessInfo("isStandardCashierNew", "False")
            event.putBusinessInfo(
                "AlipayNotInstalledAction",
                if (SystemUtils.isAliPayInstall(context)) "True" else "False",
            )
            event.putBusinessInfo("AgreementPaySwitch", isShowAliToggleButton)
            if (payList.isNotEmpty()) {
                event.putBusinessInfo("order_voucher_no", payList[0].guid)
                event.putBusinessInfo("business_trade_no", payList[0].orderId)
            }
            // "OtherDiscount" when the response carried a marketing activity id, else "NO".
            event.putBusinessInfo(
                "DiscountTag",
                if (!marketId.isNullOrEmpty()) "OtherDiscount" else "NO",
            )
            event.putBusinessInfo("payScheme", payTypeStr)
            event.putBusinessInfo("business_operate_code", businessScene)
            event.putBusinessInfo("business_line_code", businessType)
            mPayTypeData?.let {
                event.putBusinessInfo("text", it.moreChannelTip ?: "")
            }
            HiUBT.getInstance().trackEvent(event)
        } catch (_: Exception) {
        }
    }

    /**
     * Click tracking differs from the show event: payScheme comes from the raw response
     * channelList and is added only when that list is non-empty, and the selected channel code
     * goes in fund_channels.
     */
    private fun trackPayBtnEven(type: String) {
        try {
            val isShowAliToggleButton: String = if (payTypeView?.getIsShowNoPwdPay() == true) {
                if (payTypeView?.getCurPayStates() == true) {
                    "ON"
                } else {
                    "OFF"
                }
            } else {
                "NONE"
            }

            val event =
                ClickButtonEvent("platform", "StandardCashier", "StandardCashier_Pay")
            event.putBusinessInfo("isStandardCashierNew", "False")
            event.putBusinessInfo(
                "AlipayNotInstalledAction",
                if (SystemUtils.isAliPayInstall(context)) "True" else "False",
            )

            mPayTypeData?.let { payTypeData ->
                event.putBusinessInfo("text", payTypeData.moreChannelTip ?: "")
                payTypeData.channelList?.let {
                    if (EmptyUtils.isNotEmpty(it)) {
                        event.putBusinessInfo("payScheme", JsonUtils.toJson(it))
                    }
                }
            }

            event.putBusinessInfo("fund_channels", type)
            event.putBusinessInfo("AgreementPaySwitch", isShowAliToggleButton)
            if (payList.isNotEmpty()) {
                event.putBusinessInfo("order_voucher_no", payList[0].guid)
                event.putBusinessInfo("business_trade_no", payList[0].orderId)
            }
            event.putBusinessInfo(
                "DiscountTag",
                if (!marketId.isNullOrEmpty()) "OtherDiscount" else "NO",
            )
            event.putBusinessInfo("business_operate_code", businessScene)
            event.putBusinessInfo("business_line_code", businessType)
            HiUBT.getInstance().trackEvent(event)
        } catch (_: Exception) {
        }
    }
}
