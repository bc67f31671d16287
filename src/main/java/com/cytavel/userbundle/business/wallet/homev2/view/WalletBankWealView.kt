/*
 * Inflates a bank-benefit card layout into itself and sends taps on the card's "more" row to a
 * caller-supplied listener, passing the URL of the last non-null data given to setData, and logs a
 * click event. setData only stores the data and does not change what the layout shows. The URL is
 * read when the tap happens, so setData and setClickListener may be called in either order.
 */
package com.cytavel.userbundle.business.wallet.homev2.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.majia.R
import com.cytavel.userbundle.business.wallet.homev2.model.entity.BankBenefitData

class WalletBankWealView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr){

    private var onClickListener: OnClickListener? = null
    private var bankBenefitData: BankBenefitData? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.user_wallet_dsl_bankweal_card, this)
    }

    interface OnClickListener {
        fun gotoWeb(url: String?)
    }

    fun setClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
        // The row handler is attached only here, so taps do nothing until a listener is set; if no
        // data was stored yet, gotoWeb receives a null URL.
        findViewById<LinearLayout>(R.id.user_wallet_dsl_bankweal_card_more_ll).setOnClickListener {
            this.onClickListener?.gotoWeb(bankBenefitData?.url)
            val event = ClickButtonEvent(
                "platform",
                "app_wallet_new",
                "platform_platform_bank_more"
            )
            HiUBT.getInstance().track(event)
        }
    }

    fun setData(bankBenefitData: BankBenefitData?) {
        // Null input is ignored, so the previously stored data and its URL remain in use.
        if (bankBenefitData == null) {
            return
        }

        this.bankBenefitData = bankBenefitData

    }

}
