/*
 * Picks the icon drawable for a common-address type: the full icon when positionType is true, the
 * gray variant otherwise.
 */
package com.cytavel.middle.poi_bundle.searchaddress.util

import androidx.annotation.DrawableRes

import com.cytavel.majia.R
import com.cytavel.middle.poi_bundle.searchaddress.model.CommonAddressType

object CommonAddressImageProvider {
    @DrawableRes
    fun getIconResource(type: CommonAddressType, positionType: Boolean): Int {
        // The when is exhaustive over the three types, so a new type must add a branch here.
        return when (type) {
            CommonAddressType.Home -> if (positionType) R.drawable.poi_common_icon_home else R.drawable.poi_common_icon_home_gray
            CommonAddressType.Company -> if (positionType) R.drawable.poi_common_icon_company else R.drawable.poi_common_icon_company_gray
            CommonAddressType.Star -> if (positionType) R.drawable.poi_common_icon_collect else R.drawable.poi_common_icon_collect_gray
        }
    }
}
