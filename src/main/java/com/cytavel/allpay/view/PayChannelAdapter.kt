package com.cytavel.allpay.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.allpay.R
import com.cytavel.allpay.paycomponent.ImageConfig
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean

/** The channel rows of [PayChannelView]: icon (greyed balance when short), name, prompt and the radio of the picked one. */
class PayChannelAdapter(data: MutableList<PayTypeBean>) :
    BaseQuickAdapter<PayTypeBean, BaseViewHolder>(R.layout.pay_view_hello_pay_type_item_view, data) {

    /** The amount to pay: a balance channel that cannot cover it shows as unusable. */
    var amount: String = "0"

    override fun convert(helper: BaseViewHolder, item: PayTypeBean) {
        helper.getView<TextView>(R.id.pay_item_title_tv).text =
            if (item.phoneNum.isNullOrEmpty()) item.payChannel.orEmpty() else "${item.payChannel.orEmpty()}(${item.phoneNum})"
        helper.getView<TextView>(R.id.ali_recommend_tv).visibility = if (item.isAliChannel) View.VISIBLE else View.GONE
        helper.getView<TextView>(R.id.pay_item_desc_tv).apply {
            visibility = if (item.promptTag.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = item.promptTag
        }
        val icon = ImageConfig.getPayTypeIcon(item.channelCode.orEmpty(), item.isBalanceEnough(amount))
        if (icon > 0) helper.getView<ImageView>(R.id.pay_item_icon_iv).setImageResource(icon)
        helper.getView<ImageView>(R.id.check_iv)
            .setImageResource(if (item.isCheck) R.drawable.icon_radio_select else R.drawable.icon_radio_default)
    }
}
