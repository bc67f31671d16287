/*
 * Binds PayTypeBean items as a single-choice list in which each row shows a title with an optional
 * phone number, an optional icon and sub-icon, a radio image and a prompt tag. Selection is kept
 * in two places: each bean's isCheck flag and the adapter's selectedPosition. convert re-syncs
 * selectedPosition from any checked bean as rows are drawn. The click handler sets isCheck on the
 * new row, clears it on the old one and refreshes both. For beans that support compose pay, the
 * prompt tag depends on whether composeBalanceChannel is selected.
 */
package com.cytavel.allpay.paycomponent.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.paycomponent.PayChannelDataTransfer
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.utils.DeviceUtils
import com.cytavel.allpay.utils.EmptyUtils
import com.cytavel.majia.R

internal class SubChannelListAdapter(mContext: Context, data: List<PayTypeBean>?, private val composeBalanceChannel: PayTypeBean? = null) :
        BaseQuickAdapter<PayTypeBean, BaseViewHolder>(R.layout.pay_view_hello_pay_sub_item_view, data) {

    /**
     * -1 means no row is selected yet; convert and setSelectedPosition write this value, and the
     * click handler reads it to find the row to uncheck.
     */
    private var selectedPosition = -1

    /**
     * A compose-pay bean shows composePromptTag only while composeBalanceChannel exists and its
     * composeIvSelected is true, otherwise promptTag; a null or empty tag hides the view.
     */
    private fun bindPromptTag(bean: PayTypeBean, tvTag: TextView) {
        val tag = if (bean.isSupportComposePay) {
            val isComposeBalanceSelected = composeBalanceChannel?.composeIvSelected ?: false
            if (isComposeBalanceSelected) bean.composePromptTag else bean.promptTag
        } else {
            bean.promptTag
        }
        if (!tag.isNullOrEmpty()) {
            tvTag.text = tag
            tvTag.visibility = View.VISIBLE
        } else {
            tvTag.visibility = View.GONE
        }
    }

    /**
     * A click on the row that is already selected changes nothing and does not invoke the
     * listener.
     */
    fun setOnChannelSelectListener(onSelectChannelListener: ((SubChannelListAdapter, Int) -> Unit)) {
        setOnItemClickListener { baseQuickAdapter, _, i ->
            val adapter = baseQuickAdapter as SubChannelListAdapter
            if (selectedPosition != i) {
                adapter.data[i].isCheck = true
                adapter.notifyItemChanged(i)
                // The previous row is unchecked only when PayChannelDataTransfer.isPositionValid
                // accepts selectedPosition, which is -1 before any selection.
                if (PayChannelDataTransfer.isPositionValid(adapter.selectedPosition)) {
                    adapter.data[adapter.selectedPosition].isCheck = false
                    adapter.notifyItemChanged(adapter.selectedPosition)
                }
                // Updated before the callback, so a second click on the same row is ignored.
                selectedPosition = i
                onSelectChannelListener.invoke(adapter, i)
            }
        }
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    override fun convert(helper: BaseViewHolder, item: PayTypeBean) {
        val tvTitle = helper.getView<TextView>(R.id.paySubItemTitleTv)
        val ivCheck = helper.getView<ImageView>(R.id.paySubItemCheckIv)
        val title = EmptyUtils.nullToEmpty(item.payChannel)
        val view = helper.getView<ImageView>(R.id.paySubItemIconIv)
        val viewLine = helper.getView<View>(R.id.divider_line)

        ivCheck.visibility = View.VISIBLE
        // For example, payChannel "X" with phoneNum "123" gives "X(123)"; a null payChannel
        // becomes empty through nullToEmpty.
        tvTitle.text = if (item.phoneNum.isNullOrEmpty()) title else "$title(${item.phoneNum})"
        if (item.icon.isNullOrBlank()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            InitDataHolder.allPayConfig?.loadIconListener?.loadIcon(mContext, item.icon!!, view)
        }
        if (item.isCheck) {
            ivCheck.setImageResource(R.drawable.icon_radio_select)
        } else {
            ivCheck.setImageResource(R.drawable.icon_radio_default)
        }
        val subView = helper.getView<ImageView>(R.id.paySubItemSubIconIv)
        if (item.isCheck) {
            // A bean that is already checked when drawn becomes selectedPosition before any click;
            // indexOf returns the first equal bean if duplicates exist.
            setSelectedPosition(data.indexOf(item))
        }
        // If allPayConfig or its loadIconListener is null, the safe call loads nothing but the
        // view is still made visible; only a blank URL or a thrown exception hides it.
        val subIconLoaded = item.subIconUrl?.takeIf { it.isNotBlank() }?.let { iconUrl ->
            try {
                InitDataHolder.allPayConfig?.loadIconListener?.loadIcon(mContext, iconUrl, subView)
                subView.visibility = View.VISIBLE
                true
            } catch (e: Exception) {
                false
            }
        } ?: false
        if (!subIconLoaded) {
            subView.visibility = View.GONE
        }
        val tvDesc = helper.getView<TextView>(R.id.paySubItemDescTv)
        bindPromptTag(item, tvDesc)

        //第一个item的分割线左边距为12dp，其余为48dp
        val layoutParams = viewLine.layoutParams
        if (layoutParams is LinearLayout.LayoutParams) {
            // Because indexOf finds the first equal bean, a later bean equal to the first one also
            // gets the 12dp margin.
            layoutParams.leftMargin = if (data.isNullOrEmpty() ||
                    data.indexOf(item) != 0) {
                DeviceUtils.dp2px(viewLine.context, 48f)
            } else {
                DeviceUtils.dp2px(viewLine.context, 12f)
            }
        }
    }

}
