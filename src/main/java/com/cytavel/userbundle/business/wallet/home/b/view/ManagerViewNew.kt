/*
 * Works like ManagerView but is built on a FrameLayout with the user_wallet_view_manager_new
 * layout. Taps on the deposit, pay-without-password and coupon-exchange rows go to a listener set
 * through setOnClickListener and are ignored until one is set. setDepositText updates the deposit
 * label and enables or disables the deposit row.
 */
package com.cytavel.userbundle.business.wallet.home.b.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.cytavel.majia.R
import com.cytavel.ui.util.NoDoubleClickListener

class ManagerViewNew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnClickListener {
        fun onManageDepositClick(view: View)
        fun onPayWhitOutPwdClick(view: View)
        fun onExchangeCouponClick(view: View)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.user_wallet_view_manager_new, this)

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
        // Unlike the other two rows, the exchange row has a plain click listener and gets no
        // NoDoubleClickListener debouncing.
        findViewById<LinearLayout>(R.id.llDoCouponExchange).setOnClickListener {
            onClickListener?.onExchangeCouponClick(it)
        }
    }

    fun setDepositText(deposit: String,canJump: Boolean) {
        findViewById<TextView>(R.id.tvDepositInfo).text = deposit
        // While disabled, the deposit row does not run its click listener, so passing false for
        // canJump stops onManageDepositClick from being reached.
        findViewById<LinearLayout>(R.id.rlManageDeposit).isEnabled = canJump
    }

    private var onClickListener: OnClickListener? = null
    /**
     * An overload taking this view's own interface; the root View's ordinary click listener is not
     * replaced.
     */
    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }
}
