/*
 * Shows instalment options as fixed-width cells in the horizontal strip that HelloPayTypeAdapter
 * builds. Each cell shows principal plus fee, either a per-period fee or free text, and a selected
 * state taken from the bean's selected flag, which the outer adapter rewrites before refreshing
 * this one.
 */
package com.cytavel.allpay.paycomponent.adapter

import android.content.Context
import android.content.res.Resources
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.allpay.paycomponent.model.entity.HuaBeiInfoBean
import com.cytavel.allpay.utils.DeviceUtils
import com.cytavel.majia.R

/**
 * 花呗分期列表。
 */
class HuabeiListAdapter(mContext: Context, mDatas: List<HuaBeiInfoBean>?) :
    BaseQuickAdapter<HuaBeiInfoBean, BaseViewHolder>(
        R.layout.pay_view_item_huabei, mDatas
    ) {

    protected fun bindHuabeiItem(helper: BaseViewHolder, item: HuaBeiInfoBean) {

        // Fits three cells across the screen after 66dp. Example: a 1080px screen at density 3
        // gives dpToPx(66) = 199, so (1080 - 199) / 3 = 293px.
        helper.itemView.layoutParams.width = (DeviceUtils.getScreenWidth(mContext) - dpToPx(66F)) / 3
        //本金+费用
        val benjinTv = helper.getView<TextView>(R.id.benjin_tv)
        val benjinFee = mContext.getString(R.string.pay_huabei_benjin, item.prinAndFee, item.fqNum)
        benjinTv.text = benjinFee

        //每期费用
        var eachFee = if ("0" == item.hasFee) {
            mContext.getString(R.string.pay_huabei_free)
        } else {
            mContext.getString(R.string.pay_huabei_fenqi, item.eachFee)
        }
        helper.getView<TextView>(R.id.fenqi_tv).text = eachFee

        var holder = helper.getView<RelativeLayout>(R.id.huabei_holder)
        holder.setSelected(item.selected == true)

    }

    override fun convert(holder: BaseViewHolder, item: HuaBeiInfoBean) {
        bindHuabeiItem(holder, item)
    }

    companion object {
        private val resources: Resources get() = Resources.getSystem()
        /**
         * Uses the system display density, adds 0.5 and then rounds up. For example, 66dp at
         * density 3 gives ceil(198.5) = 199.
         */
        fun dpToPx(value: Float) = Math.ceil(
            (value * resources.displayMetrics.density + 0.5F).toDouble()
        ).toInt()

    }
}
