/*
 * A recharge page where the typed amount is first checked, then ordered at the gateway. The
 * returned voucher guid and order id are then paid through HelloAllPay's cashier. The amount
 * travels as a single plain string through the order request, the payment model and the success
 * page, so all three see identical text. A failure at either step shows a toast and leaves the
 * user on the form.
 */
package com.cytavel.userbundle.business.wallet.walletpay

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.cytavel.allpay.HelloAllPay
import com.cytavel.allpay.paycomponent.listener.AggregateResultListener
import com.cytavel.allpay.paycomponent.model.entity.AllPayCoreModel
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.callback.ApiObserver
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.net.UserNetClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/**
 * The old recharge page: the amount typed is ordered at the gateway and paid on the standard cashier;
 * a paid recharge opens the success page with the amount.
 */
class WalletPayActivity : BaseBackActivity() {

    companion object {
        /**
         * Used as the business type, the business scene and the order info's type of every payment
         * started here.
         */
        const val BUSINESS_TYPE = "recharge"

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, WalletPayActivity::class.java))
        }
    }

    override fun getContentView() = R.layout.user_activity_wallet_pay

    override fun getTopBarResid() = R.id.top_bar

    override fun init() {
        super.init()
        // Nothing is sent until the button is tapped.
        findViewById<View>(R.id.wallet_pay_btn).setOnClickListener { createOrder() }
    }

    private fun createOrder() {
        // Blank or non-numeric text gives null.
        val amount = findViewById<EditText>(R.id.wallet_pay_amount_et).text.toString().toBigDecimalOrNull()
        // A zero or negative amount is rejected as well. Example: "0" and "-5" have signum 0 and
        // -1, so both stop here with the invalid-amount toast.
        if (amount == null || amount.signum() <= 0) {
            HMUIToast.toast(this, getString(R.string.wallet_pay_amount_invalid))
            return
        }
        // toPlainString keeps the value out of exponent form. Example: "1E+2" typed parses to 1E+2
        // and is sent as "100". "10.50" keeps its scale and is sent as "10.50".
        val money = amount.toPlainString()
        UserNetClient.create(RechargeOrderService::class.java)
                .createRechargeOrder(RechargeOrderRequest().apply { this.amount = money })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiObserver<RechargeOrder>() {
                    override fun onApiSuccess(data: RechargeOrder?) {
                        // A result that arrives while the page is finishing, or that carries no
                        // data, is dropped without a message.
                        if (!isFinishing && data != null) pay(money, data)
                    }

                    override fun onApiFailed(code: Int, msg: String?) {
                        HMUIToast.toast(this@WalletPayActivity, msg)
                    }
                })
    }

    private fun pay(money: String, order: RechargeOrder) {
        val model = AllPayCoreModel().apply {
            businessType = BUSINESS_TYPE
            businessScene = BUSINESS_TYPE
            payMoney = money
            // A missing guid or order id is sent as an empty string.
            orderInfoBean = listOf(OrderInfoBean(money, order.guid.orEmpty(), "1", BUSINESS_TYPE).apply { orderId = order.orderId.orEmpty() })
        }
        HelloAllPay.startPay(this, model, object : AggregateResultListener {
            override fun onSuccess() {
                // The success page gets the same amount string that was ordered and paid. This
                // page then finishes, so going back does not return to the filled form.
                WalletPaySuccessActivity.start(this@WalletPayActivity, money)
                finish()
            }

            override fun onFail(code: Int, msg: String?) {
                // On a failed or cancelled payment the page stays open, so the user can tap again
                // and create a new order.
                HMUIToast.toast(this@WalletPayActivity, msg)
            }
        })
    }
}

/** A recharge order of the amount (action name chosen by this part): its voucher guid and order id. */
@ActionValue("user.wallet.rechargeOrder")
class RechargeOrderRequest : BaseApiModel() {
    /**
     * Set from the plain string built in createOrder.
     */
    var amount: String? = null
}

class RechargeOrder {
    var guid: String? = null
    var orderId: String? = null
}

interface RechargeOrderService {
    @MustLogin
    @POST
    fun createRechargeOrder(@Body request: RechargeOrderRequest): Observable<HiResponse<RechargeOrder>>
}
