/*
 * Binds each CouponEntity to one row of a quick-adapter list, showing only the entity's name in
 * the row's title text.
 */
package com.cytavel.userbundle.business.vip.refactory.rightdetail

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R
import com.cytavel.userbundle.business.vip.refactory.rightdetail.model.CouponEntity

class CouponAdapter : BaseQuickAdapter<CouponEntity, BaseViewHolder>(R.layout.vip_recycler_item_coupon) {

    override fun convert(helper: BaseViewHolder, item: CouponEntity) {
        helper.bindCouponItem(item)
    }

    /**
     * Looks the title view up on every bind, so each row layout must contain titleTv.
     */
    private fun BaseViewHolder.bindCouponItem(item: CouponEntity) {
        itemView.findViewById<TextView>(R.id.titleTv).text = item.name
    }

}
