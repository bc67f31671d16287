/*
 * Inflates a wallet management panel and forwards taps on its deposit, pay-without-password and
 * coupon-exchange rows to a listener set through setOnClickListener. Until a listener is set, taps
 * do nothing. setDepositText updates the deposit label and turns the deposit row's clickability on
 * or off.
 */
package com.cytavel.userbundle.business.wallet.home.b.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.cytavel.majia.R
import com.cytavel.ui.util.NoDoubleClickListener

class ManagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnClickListener {
        fun onManageDepositClick(view: View)
        fun onPayWhitOutPwdClick(view: View)
        fun onExchangeCouponClick(view: View)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.user_wallet_view_manager, this)

        findViewById<LinearLayout>(R.id.rlManageDeposit).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.onManageDepositClick(v)
            }
        })

        findViewById<LinearLayout>(R.id.rlPayWithOutPwd).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.onPayWhitOutPwdClick(v)
            }
        })
        // This row uses a plain click listener, so unlike the other two rows it is not debounced
        // by NoDoubleClickListener.
        findViewById<LinearLayout>(R.id.llDoCouponExchange).setOnClickListener {
            onClickListener?.onExchangeCouponClick(it)
        }
    }

    fun setDepositText(deposit: String,canJump: Boolean) {
        findViewById<TextView>(R.id.tvDepositInfo).text = deposit
        // A disabled row does not run its click listener, so passing false for canJump blocks
        // onManageDepositClick while the text still updates.
        findViewById<LinearLayout>(R.id.rlManageDeposit).isEnabled = canJump
    }

    private var onClickListener: OnClickListener? = null
    /**
     * This overload takes this view's own interface and leaves the root View's ordinary click
     * listener alone.
     */
    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }
}
