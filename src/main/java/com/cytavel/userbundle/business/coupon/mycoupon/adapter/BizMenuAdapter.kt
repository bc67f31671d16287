/*
 * Renders coupon tab items as a row of text menu entries, styling the entry whose couponTabCode
 * equals tabCode as selected and all others as unselected. setCode changes that selection and
 * calls notifyDataSetChanged, so convert restyles every bound row.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponTabItem

/**
 * 业务菜单数据的适配器
 */
class BizMenuAdapter(dataList: List<CouponTabItem>, private var tabCode: Int) :
    BaseQuickAdapter<CouponTabItem, BaseViewHolder>(R.layout.user_new_coupon_biz_menu_item, dataList) {

    /**
     * Rebinds all rows so that the selected style moves to the item matching the new code.
     */
    fun setCode(code: Int) {
        this.tabCode = code
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder?, item: CouponTabItem?) {
        if (helper == null) {
            return
        }
        // A null item hides the row instead of leaving stale content in a recycled view.
        if (item == null){
            helper.itemView.gone()
            return
        }

        // Restores rows that were hidden while bound to a null item.
        helper.itemView.visible()

        val context = helper.itemView.context
        val text = helper.getView<TextView>(R.id.bizMenuName)
        text.text = item.couponTabName

        // Both branches set the typeface, background and color, so a recycled row never keeps the
        // previous row's look. For example, with tabCode 3, only the item with couponTabCode 3 is
        // bold.
        val colorId: Int
        if (tabCode == item.couponTabCode) {
            text.setTypeface(null, Typeface.BOLD)
            text.setBackgroundResource(R.drawable.user_drawable_menu_item_click)
            colorId = R.color.hmui_config_color_0088FF
        } else {
            text.setTypeface(null, Typeface.NORMAL)
            text.setBackgroundResource(R.drawable.user_drawable_menu_item_not)
            colorId = R.color.text_color_242729
        }

        text.setTextColor(ContextCompat.getColor(context, colorId))

    }
}
