/*
 * Binds each reduction row of an unpaid order, showing its title and its amount formatted with the
 * shared order_common_money string.
 */
package com.cytavel.unpaid.adapter

import android.content.Context
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R
import com.cytavel.unpaid.model.entity.DecreaseBean

class PayDrecreaseListAdapter(context: Context, mDatas: MutableList<DecreaseBean>?) : BaseQuickAdapter<DecreaseBean,BaseViewHolder>(R.layout.unpaid_order_item_unpay_decrease, mDatas) {

    /**
     * 设置减免项
     * @param helper
     * @param decreaseBean
     */
    protected fun bindDecrease(helper: BaseViewHolder, decreaseBean: DecreaseBean?) {
        if (decreaseBean == null) {
            return
        }
        val decreaseNameTv = helper.getView<TextView>(R.id.decrease_name_tv)
        val decreaseNumTv = helper.getView<TextView>(R.id.decrease_num_tv)
        decreaseNameTv.text = decreaseBean.title
        // Unlike the discount rows, the amount is always shown, with no empty check and no color
        // chosen by sign.
        decreaseNumTv.text = mContext.getString(R.string.order_common_money, decreaseBean.value)
    }

    /**
     * A null item returns early in bindDecrease, leaving the recycled row's old text.
     */
    override fun convert(helper: BaseViewHolder, item: DecreaseBean?) {
        bindDecrease(helper, item)
    }
}
