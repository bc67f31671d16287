/*
 * Binds each amount-detail row of a payment discount list. Each row shows a title and a
 * money-formatted value, and both are colored by the bean's data.
 */
package com.cytavel.unpaid.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.show
import com.cytavel.unpaid.model.entity.AmountDetail

class PayDiscoutAdapter(context: Context, data: List<AmountDetail>?) : BaseQuickAdapter<AmountDetail,BaseViewHolder>(R.layout.unpaid_order_item_arrears_pay_discount,data) {

    /**
     * 设置折扣项
     * @param helper
     * @param amountDetail
     */
    protected fun bindDiscount(helper: BaseViewHolder, amountDetail: AmountDetail?) {
        if (amountDetail == null) {
            return
        }
        // The text is set before the empty check, so an empty value is still formatted into the
        // view but then hidden.
        helper.getView<TextView>(R.id.discount_num_tv).text = mContext.getString(R.string.order_common_money, amountDetail.value)
        helper.getView<TextView>(R.id.discount_name_tv).text = amountDetail.title
        if (amountDetail.value.isNullOrEmpty()) {
            helper.getView<View>(R.id.discount_num_tv).hide()
        } else {
            helper.getView<View>(R.id.discount_num_tv).show()
            // A '-' anywhere in the string marks it negative: "-5" gets color_R, while "5" gets
            // color_879099.
            val negative = amountDetail.value.contains("-",false)
            helper.getView<TextView>(R.id.discount_num_tv).setTextColor(if (negative) mContext.resources.getColor(R.color.color_R) else mContext.resources.getColor(R.color.color_879099))
        }
        val isHigh = amountDetail.isTitleHighLight
        // Title color depends only on isTitleHighLight, independent of the value's sign or
        // emptiness.
        helper.getView<TextView>(R.id.discount_name_tv).setTextColor(if (isHigh) mContext.resources.getColor(R.color.color_R) else mContext.resources.getColor(R.color.color_879099))
    }


    override fun convert(helper: BaseViewHolder, item: AmountDetail?) {
        bindDiscount(helper, item)
    }
}
