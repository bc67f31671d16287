/*
 * Runs the full-screen cashier for unpaid orders. It copies the UnPaidInfo from the launching
 * intent into UnpaidRepo, asks the presenter to refresh, and then draws whatever the presenter
 * sends back through the View callbacks. The presenter starts channel loading through loadChannel,
 * which sets up payChannelView with a PayModel and hands the loaded channel back to it. Taps on
 * the pay area send the current channel to the presenter, while the WeChat pay-score button runs a
 * separate path that signs a contract and then withholds through SignAndWithholdHelper. A static
 * dialog listener is told when the page finishes or is destroyed, then cleared.
 */
package com.cytavel.unpaid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast

import com.gyf.barlibrary.ImmersionBar
import com.cytavel.allpay.base.dialog.PayLoading
import com.cytavel.allpay.paycomponent.listener.OnChannelLoadCallback
import com.cytavel.allpay.paycomponent.model.entity.DisplayModeEnum
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayModel
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.sign.helper.SignAndWithholdHelper
import com.cytavel.allpay.sign.model.HBSignType
import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.throttleFirst
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.ui.app.dialog.HMUILoadingDialog
import com.cytavel.unpaid.model.entity.UnPaidInfo
import com.cytavel.unpaid.model.entity.UnpaidOrder
import com.cytavel.unpaid.payresult.UnpaidPayResultManager
import com.cytavel.unpaid.presenter.IUnpaidPresenter
import com.cytavel.unpaid.presenter.UnpaidPresenterImpl
import com.cytavel.unpaid.repo.UnpaidRepo
import com.cytavel.unpaid.utils.UnpaidUBTUtils
import kotlinx.android.synthetic.main.unpiad_activity_container.*

class UnpaidOrderActivity : BaseActivity(), IUnpaidPresenter.View {

    // Kept only while a loading dialog exists; hideLoading clears it only after dismissing a
    // dialog that was showing.
    private var loadingDialog: HMUILoadingDialog? = null
    private var immersionBar: ImmersionBar? = null
    // The presenter is built on first use of currentPresenter, with this activity passed as both
    // arguments.
    private val presenterLazy = lazy { UnpaidPresenterImpl(this@UnpaidOrderActivity, this) }
    // Shown during the withholding step after a successful sign, and dismissed when withholding
    // ends either way.
    private var payLoading: PayLoading? = null
    private val currentPresenter: IUnpaidPresenter
        get() = presenterLazy.value

    /**
     * 微信支付分开通
     */
    private fun doSignWithhold(
        businessType: String?,
        sceneType: String?,
        paySignOrderNo: String?,
        signFlowNo: String?
    ) {
        // Disables the open button for 3000 ms so repeated taps cannot start several sign flows.
        // The delayed re-enable is skipped if the page is closing by then.
        payChannelView?.setWxScoreOpenBtnEnable(false)
        payChannelView?.postDelayed({
            if (!isFinishing && !isDestroyed) {
                payChannelView?.setWxScoreOpenBtnEnable(true)
            }
        }, 3000)
        // Null arguments are sent as empty strings. Sign failure only shows a toast and keeps the
        // page open. Sign success hides the one-step view and shows a non-cancelable loading while
        // withholding runs. Withhold success closes the page at once, and withhold failure closes
        // it after 1000 ms.
        SignAndWithholdHelper.startSignAndWithhold(
            activity = this,
            signContract = SignContractBean().apply {
                creditModel = "normal"
                actionOrigin = "DefaulterCashier"
                signChannel = HBSignType.SIGN_CHANNEL_WECHAT_SCORE.signChannel
                this.businessType = businessType ?: ""
                this.sceneType = sceneType ?: ""
                this.paySignOrderNo = paySignOrderNo ?: ""
                isNeedLoadingView = true
            },
            signFlowNo = signFlowNo,
            listener = object : SignAndWithholdHelper.SignAndWithholdListener {

                override fun onSignSuccess() {
                    // Each callback returns early once the activity is finishing or destroyed, so
                    // no views or dialogs are touched after teardown.
                    if (isFinishing || isDestroyed) return
                    // 隐藏无感支付视图
                    payChannelView?.setOneStepPaymentViewVisible(visible = false)

                    payLoading?.showLoading(
                        text = getString(R.string.unpaid_pay_sign_success_withholding),
                        cancelable = false,
                    )
                }

                override fun onSignFail(errCode: Int, errMsg: String) {
                    if (isFinishing || isDestroyed) return
                    Toast.makeText(
                        this@UnpaidOrderActivity,
                        getString(R.string.unpaid_pay_sign_fail_need_repay),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onWithholdSuccess() {
                    if (isFinishing || isDestroyed) return
                    payLoading?.dismissLoading()
                    showMessage("支付成功")
                    finish()
                }

                override fun onWithholdFail(errCode: Int, errMsg: String) {
                    if (isFinishing || isDestroyed) return
                    payLoading?.dismissLoading()
                    Toast.makeText(
                        this@UnpaidOrderActivity,
                        getString(R.string.unpaid_pay_sign_withhold_request_timeout),
                        Toast.LENGTH_SHORT
                    ).show()
                    payChannelView?.postDelayed({
                        if (!isFinishing && !isDestroyed) {
                            finish()
                        }
                    }, 1000)
                }
            })
    }

    // Turns off the exit animation, then notifies the static listener and clears it. Because it is
    // cleared here, onDestroy does not notify it a second time unless a new listener was set in
    // between.
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
        dialogListener?.onDismiss()
        dialogListener = null
    }

    override fun getContentView(): Int {
        return R.layout.unpiad_activity_container
    }

    override fun finishPage() {
        // Closes the page after 500 ms on the calling thread's looper. The close is skipped if the
        // page is already finishing or destroyed, and any exception from finish is swallowed.
        Handler().postDelayed({
            try {
                if (isDestroyed || isFinishing) {
                    return@postDelayed
                }
                finish()
            } catch (e: Exception) {
            }
        }, 500)
    }

    override fun hasTransition(): Boolean {
        return false
    }

    override fun hideLoading() {
        try {
            // Dismisses only a dialog that is currently showing. A dialog that exists but is
            // hidden stays in loadingDialog.
            loadingDialog?.takeIf {
                it.isShowing
            }?.apply {
                dismiss()
            }?.let {
                loadingDialog = null
            }
        } catch (e: Exception) {
        }
    }

    override fun init() {
        super.init()
        overridePendingTransition(0, 0)
        // Draws a translucent status bar and fits content to the system windows; the bar is
        // released in onDestroy.
        immersionBar = ImmersionBar.with(this).apply {
            fitsSystemWindows(true).statusBarColor("#99000000")
        }
        immersionBar?.init()
        // The presenter must be attached and the repo must hold the intent's order info before
        // refresh runs. A missing extra, or one of another type, leaves the repo as it was.
        setPresenter(currentPresenter)
        (intent.getSerializableExtra("unpaid") as? UnPaidInfo)?.let { UnpaidRepo.setOrderInfo(it) }
        currentPresenter.refresh()
        payLoading = PayLoading(this)
        ivClose.setOnClickListener {
            onCancelClick(it)
        }
        // Each change in the checked products is forwarded to the presenter as the selected
        // coupons.
        orderDetailView.onProductCheckCallback = { products ->
            Log.e("fwc", products?.toString())
            currentPresenter.setSelectedCoupons(products)
        }
        orderDetailView.productClickCallback = { isAll, orderItem, couponDetailBean ->
            UnpaidUBTUtils.trackTyingBannerClick(
                currentPresenter.getPaySessionId(),
                orderItem,
                isAll,
                couponDetailBean
            )
        }
        rlPayContainer.setOnClickListener {
            onPayContainerClick(it)
        }
        // The more button in the channel view submits payment directly, without the throttle used
        // by the pay container.
        payChannelView.onMoreBtnClick = {
            currentPresenter.submitPayment()
        }
    }

    // Back presses are ignored, so the page closes only through the close button, a payment
    // outcome, or finishPage.
    override fun onBackPressed() {
    }

    // Notifies the listener here as well, so callers are still told when the page is destroyed
    // without finish being called.
    override fun onDestroy() {
        super.onDestroy()
        immersionBar?.destroy()
        dialogListener?.onDismiss()
        dialogListener = null
    }

    fun onReady() {
    }

    override fun showLoading(msg: String?) {
        try {
            if (isFinishing) {
                return
            }
            // Reuses a dialog that is already showing. Otherwise it builds a new one from msg; a
            // null msg makes that call throw, and the catch then leaves nothing shown. A new
            // dialog is stored before the destroyed check, so it can be kept even when it is never
            // shown.
            val realLoadingDialog = loadingDialog?.takeIf {
                it.isShowing
            }?.let {
                if (isDestroyed) {
                    return
                }
                it
            } ?: HMUILoadingDialog.Builder(this).apply {
                withTipWord(msg!!)
            }.create().apply {
                loadingDialog = this
                setCanceledOnTouchOutside(false)
                setCancelable(true)
            }.let {
                if (isDestroyed) {
                    return
                }
                it
            }
            realLoadingDialog.show()
        } catch (e: Exception) {
        }
    }

    private fun onCancelClick(view: View) {
        // Reports the cancellation to the result manager with code -1001 before the page closes.
        UnpaidPayResultManager.getInstance().handle(-1001, "已取消支付")
        finish()
    }

    private fun onPayContainerClick(view: View) {
        // Two guards stack here: throttleFirst drops rapid taps, and the container stays disabled
        // for 3000 ms, re-enabled by enablePayContainer only if the page is still alive.
        throttleFirst {
            rlPayContainer?.isEnabled = false//防止频繁点击
            rlPayContainer?.postDelayed({
                enablePayContainer()
            }, 3000)
            currentPresenter.onChannelSelected(payChannelView.getCurrentChannel())
        }
    }

    private fun enablePayContainer() {
        if (isDestroyed || isFinishing) {
            return
        }
        rlPayContainer?.isEnabled = true
    }

    companion object {

        fun start(context: Context, unpaidInfo: UnPaidInfo) {
            // A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK, so
            // that case goes through the application context with the flag set.
            val activity = (context as? Activity)
            if (activity != null) {
                val intent = Intent(activity, UnpaidOrderActivity::class.java).apply {
                    putExtra("unpaid", unpaidInfo)
                }
                activity.startActivity(intent)
            } else {
                val applicationContext = context.applicationContext
                val intent = Intent(applicationContext, UnpaidOrderActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("unpaid", unpaidInfo)
                }
                applicationContext.startActivity(intent)
            }
        }

        /**
         * This lives in the companion object, so one listener is shared by every instance and must
         * be set before start in order to receive the dismiss call.
         */
        private var dialogListener: IPayDialogListener? = null

        fun getDialogListener(): IPayDialogListener? {
            return dialogListener
        }

        fun setDialogListener(listener: IPayDialogListener?) {
            dialogListener = listener
        }
    }

    override fun showUnpaidInfo(unpaidInfo: UnPaidInfo) {
        tvTotalAmount.text = unpaidInfo.totalAmount
        with(orderDetailView) {
            setNewData(unpaidInfo.orders)
        }
        // The same total amount string fills both the amount text and the pay button label.
        tvBtnPay.text = getString(R.string.order_pay, unpaidInfo.totalAmount)
    }

    override fun loadChannel(
        businessType: String?,
        clientBizType: String?,
        scene: String?,
        totalAmount: String?,
        orders: List<UnpaidOrder>?,
        displayMode: DisplayModeEnum?,
        isNetHasProduct: String,
        onLoadSuccess: (() -> Unit)?,
    ) {
        // Missing fields get defaults: clientBizType becomes "N", and an order whose type is null
        // becomes "1". orderId is always empty and each order is keyed by its guid. For example,
        // orders = null leaves the model's orders null, and displayMode = null is sent as NORMAL
        // in extras.
        val payModel = PayModel().apply {
            this.useClientBizType = clientBizType ?: "N"
            this.businessType = businessType ?: ""
            this.scene = scene ?: ""
            this.amount = totalAmount ?: ""
            this.orders = orders?.map {
                OrderInfoBean().apply {
                    this.guid = it.guid ?: ""
                    this.orderId = ""
                    this.amount = it.amount ?: ""
                    this.businessType = it.businessType ?: ""
                    this.type = it.type ?: "1"
                }
            }
            this.extras = HashMap<String, Any>().apply {
                put("displayMode", displayMode ?: DisplayModeEnum.NORMAL)
                put("isNetHasProduct", isNetHasProduct)
            }
        }
        // Both listeners are registered before load, so callbacks fired by that load are caught.
        payChannelView.setOnChannelLoadListener(object : OnChannelLoadCallback {

            override fun onFail(errCode: Int, errMsg: String) {
                if (isFinishing || isDestroyed) {
                    return
                }
                hideLoading()
                // Only error code 4005 shows the message and, after 1000 ms, reports the code to
                // the result manager and closes the page. Any other failure just hides the loading
                // dialog.
                if (4005 == errCode) {
                    showMessage(errMsg)
                    payChannelView?.postDelayed({
                        if (isFinishing || isDestroyed) {
                            return@postDelayed
                        }
                        UnpaidPayResultManager.getInstance().handle(errCode, errMsg)
                        finish()
                    }, 1000)
                }
            }

            override fun onSuccess(channelInfo: PayTypeData?) {
                if (isFinishing || isDestroyed) {
                    return
                }
                hideLoading()
                // A null channelInfo selects nothing. Otherwise the channel goes to the presenter
                // together with the current sign switch state.
                channelInfo?.also {
                    currentPresenter.selectChannel(
                        it,
                        payChannelView.signSwitchState,
                    )
                }
            }
        })
        payChannelView.setOnWeChatPayScoreOpenClickListener { businessType, sceneType, paySignOrderNo, signFlowNo ->
            // 微信支付分开通
            doSignWithhold(businessType, sceneType, paySignOrderNo, signFlowNo)
        }
        payChannelView.load(payModel)
    }

    override fun getSessionId(): String? {
        // Returns the channel view's sign switch state, or null when the view is absent.
        return payChannelView?.signSwitchState
    }

    override fun showEmptyState() {
        // Clears the coupon selection by passing an empty set to the presenter.
        currentPresenter.setSelectedCoupons(HashSet())
    }

    override fun showCouponDialog() {
        // Forces the channel view's pay-with-sign UI closed.
        payChannelView.forceClosePayWithSignUI(true)
    }

    override fun showErrorDialog(pageTitle: String?, pageSubTitle: String?) {
        // A blank title hides the banner and a blank subtitle hides the label; otherwise each is
        // shown with its text.
        tvDiscountBanner.run {
            if (pageTitle.isNullOrBlank()) {
                gone()
            } else {
                visible()
                text = pageTitle
            }
        }
        tvDiscountLabel.run {
            if (pageSubTitle.isNullOrBlank()) {
                gone()
            } else {
                visible()
                text = pageSubTitle
            }
        }
    }
}
