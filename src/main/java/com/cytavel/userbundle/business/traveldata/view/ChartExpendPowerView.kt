/*
 * Shows one summary tile whose background, icon, unit label, caption and amount depend on a
 * numeric type code. setData picks the styling for the type and passes the amount to
 * setFormattedAmount, which writes the number and may prefix the unit label, so each branch sets
 * the unit text before formatting. The two-argument setData handles types 1 and 2, and the
 * three-argument one handles types 3 and 1 and also sizes the icon. Any other type leaves the view
 * unchanged.
 */
package com.cytavel.userbundle.business.traveldata.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.cytavel.majia.R
import com.cytavel.ui.model.entity.TypefacesType
import com.cytavel.ui.util.HMUITypefacesTool

import kotlinx.android.synthetic.main.user_travel_power_view.view.*

class ChartExpendPowerView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    init {
        // Inflates the layout into this view first, because the synthetic view properties used
        // here and in every method only resolve after that.
        LayoutInflater.from(context).inflate(R.layout.user_travel_power_view, this)
        val typeface =
            HMUITypefacesTool.getTypeface(context, TypefacesType.DIN_ALTERNATE)
        powerAmountTv.setTypeface(typeface)
    }

    // When str contains "w", the last character is dropped from the amount and "W" is put in front
    // of the current unit label in bold (the span covers only index 0). For example, "3.5w" shows
    // "3.5" and turns a unit of X into "WX". Null shows "0". Because it reads powerUnitTv, calling
    // it again without resetting the unit adds another "W".
    fun setFormattedAmount(str: String?, textView: TextView) {
        if (str != null && str.contains("w")) {
            textView.text = str.substring(0, str.length - 1)
            var unit = "W" + powerUnitTv.text
            var unitSpans = SpannableString(unit)
            unitSpans.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            powerUnitTv.text = unitSpans
        } else {
            textView.text = str ?: "0"
        }
    }

    fun setData(type: Int, amountStr: String?) {
        when (type) {
            1 -> {
                rootLl.setBackgroundResource(R.drawable.shape_bg_fb9f2b_radius_8)
                powerUnitTv?.text = "千卡"
                setFormattedAmount(amountStr, powerAmountTv)
                powerImg.setImageResource(R.drawable.ic_traveldata_summary_calorie)
                powerTypeTv?.text = "消耗"

            }
            2 -> {
                rootLl.setBackgroundResource(R.drawable.shape_bg_04e649_radius_8)
                powerUnitTv?.text = "千克"
                setFormattedAmount(amountStr, powerAmountTv)
                powerImg.setImageResource(R.drawable.ic_traveldata_summary_carbon)
                // Only type 2 resizes the icon in this method, to padding_18 by padding_12, so
                // type 1 keeps whatever size the icon already has.
                var params = powerImg.layoutParams
                params.width = resources.getDimensionPixelSize(R.dimen.padding_18)
                params.height = resources.getDimensionPixelSize(R.dimen.padding_12)
                powerImg.layoutParams = params

                powerTypeTv?.text = "减排"
            }
        }

    }


    // calories is read only for type 3... no: calories is read only for type 1 and makeMoney only
    // for type 3. Any other type returns early and skips the shared height step at the end.
    fun setData(type: Int, calories: String?, makeMoney: String?) {
        when (type) {
            3 -> {
                rootLl.setBackgroundResource(R.drawable.shape_bg_fb9f2b_radius_8)
                powerUnitTv?.text = "元"
                powerTypeTv?.text = "赚取油费"
                setFormattedAmount(makeMoney, powerAmountTv)
                powerImg.setImageResource(R.drawable.ic_traveldata_summary_money)
                var params = powerImg.layoutParams
                params.width = resources.getDimensionPixelSize(R.dimen.padding_12)
                powerImg.layoutParams = params
            }
            1 -> {
                rootLl.setBackgroundResource(R.drawable.shape_bg_fb9f2b_radius_8)
                powerUnitTv?.text = "千卡"
                powerTypeTv?.text = "消耗"
                setFormattedAmount(calories, powerAmountTv)
                powerImg.setImageResource(R.drawable.ic_traveldata_summary_calorie)
                var params = powerImg.layoutParams
                params.width = resources.getDimensionPixelSize(R.dimen.padding_10)
                powerImg.layoutParams = params
            }
            else -> return
        }
        // Both handled branches set only the width, so the common height is applied once after the
        // when.
        var params = powerImg.layoutParams
        params.height = resources.getDimensionPixelSize(R.dimen.padding_12)
        powerImg.layoutParams = params
    }
}
