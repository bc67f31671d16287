/*
 * Text helpers for the shop screens: padding numbers to two digits and choosing the label shown
 * before a price.
 */
package com.cytavel.pegasus.ecommerce.utils

import android.content.Context

import com.cytavel.majia.R

import java.text.DecimalFormat

class ECommerceTextUtils {
    companion object {
        private val twoDigitFormat = DecimalFormat("00")

        /**
         * Pads to at least two digits: 5 gives "05", and 123 stays "123".
         */
        fun formatTwoDigits(number: Number): String {
            return twoDigitFormat.format(number)
        }

        fun getPriceLabel(isSecKill: Boolean,priceType: String?, context: Context?): String? {
            // Flash-sale items map priceType to a fixed label, and a null or unknown type gives
            // "". Other items use the resource string, or null when there is no context.
            return if (isSecKill) {
                 when(priceType){
                    "dailySecKill" -> "秒杀价"
                    "activitySecKill" -> "促销价"
                    "newcomerSecKill" -> "新人价"
                    else -> ""
                }
            } else {
                context?.getString(R.string.hotel_preferential_price)
            }
        }
    }
}
