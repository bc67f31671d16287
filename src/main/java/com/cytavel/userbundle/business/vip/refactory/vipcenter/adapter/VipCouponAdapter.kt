/*
 * Binds each SurpriseRewardEntity.PrizeItem to a vip_recycler_item_home_coupon row, where convert
 * hands every row to bindPrizeItem and only the prize name is shown.
 */
package com.cytavel.userbundle.business.vip.refactory.vipcenter.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.SurpriseRewardEntity

class VipCouponAdapter : BaseQuickAdapter<SurpriseRewardEntity.PrizeItem, BaseViewHolder>(
    R.layout.vip_recycler_item_home_coupon
) {

    override fun convert(helper: BaseViewHolder, item: SurpriseRewardEntity.PrizeItem) {
        bindPrizeItem(helper, item)
    }

    private fun bindPrizeItem(helper: BaseViewHolder, item: SurpriseRewardEntity.PrizeItem) {
        val itemView = helper.itemView
        // titleTv is the only view set here, so nothing else in the row changes with the prize; a
        // null name shows as empty text.
        itemView.findViewById<TextView>(R.id.titleTv).text = item.name
    }
}
