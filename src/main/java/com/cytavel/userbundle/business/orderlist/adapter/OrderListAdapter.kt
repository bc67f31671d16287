/*
 * Binds single-layout order rows: order content, price, time-and-type title, extra price, payment
 * note, remark, status color and the first refund tag. The time text comes from formatTimeRange
 * for business type 21 and from formatDateString otherwise. Both paths use formatOrderTime rules
 * and yield "" on any parse failure. setNewData is not overridden, so lists are shown exactly as
 * given.
 */
package com.cytavel.userbundle.business.orderlist.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.getColorCompat
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.show
import com.cytavel.userbundle.business.orderlist.model.Order
import com.cytavel.userbundle.business.orderlist.view.OrderContentView
import com.cytavel.userbundle.utils.toDateString
import com.cytavel.userbundle.utils.DateUtil
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Every row uses the single layoutResId passed to the superclass.
 */
class OrderListAdapter(layoutResId: Int, data: List<Order>?) :
    BaseQuickAdapter<Order, BaseViewHolder>(layoutResId, data) {

    /**
     * Shows "yyyy-MM-dd HH:mm" in the China locale, replacing the date part with the localized
     * today or tomorrow word, e.g. tomorrow at 18:00 gives the tomorrow string plus " 18:00".
     */
    private fun formatOrderTime(timeMillis: Long): String {
        return try {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(timeMillis)
            val index = time.indexOf(" ")
            when {
                DateUtil.isToday(timeMillis) -> mContext.getString(R.string.message_today) + " " + time.substring(index + 1)
                DateUtil.isTomorrow(timeMillis) -> mContext.getString(R.string.message_tomorrow) + " " + time.substring(
                    index + 1
                )
                else -> time
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Null createTime gives ""; a non-numeric value fails in toLong and the catch returns "".
     */
    private fun formatDateString(createTime: String?): String {
        return try {
            createTime?.toLong()?.toDateString() ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Equal positive bounds show one time. A same-day range appends only the end's "HH:mm", e.g.
     * 14:00 to 16:00 today gives the today string plus " 14:00-16:00". Bounds on different days
     * are both fully formatted.
     */
    private fun formatTimeRange(createTime: String, startTimeMillis: Long, endTimeMillis: Long): String {
        return try {
            if (startTimeMillis > 0 && endTimeMillis > 0) {
                when {
                    startTimeMillis == endTimeMillis -> formatOrderTime(startTimeMillis)
                    DateUtil.isSameDay(startTimeMillis, endTimeMillis) -> {
                        val time = SimpleDateFormat("HH:mm", Locale.CHINA).format(endTimeMillis)
                        formatOrderTime(startTimeMillis) + "-$time"
                    }
                    else -> formatOrderTime(startTimeMillis) + "-" + formatOrderTime(endTimeMillis)
                }
            } else {
                // If either bound is zero or negative, createTime is parsed as millis; a
                // non-numeric value yields "" through the catch.
                formatOrderTime(createTime.toLong())
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Each optional view is explicitly hidden or shown, so a recycled row never shows the previous
     * order's values.
     */
    override fun convert(helper: BaseViewHolder, item: Order) {

        helper.getView<OrderContentView>(R.id.viewOrderContent)
            .setItems(item.orderDetail)
        val tvPrice = helper.getView<TextView>(R.id.tv_price)
        if (item.money.isNullOrEmpty()) {
            tvPrice.hide()
        } else {
            tvPrice.show()
            tvPrice.text = mContext.getString(R.string.user_format_prince_yuan, item.money)
        }
        // Only business type 21 shows a start–end range.
        val time = if (item.businessType == 21) {
            formatTimeRange(item.createTime, item.startTime, item.endTime);
        } else {
            formatDateString(item.createTime)
        }
        helper.getView<TextView>(R.id.tv_order_title).text = mContext.getString(
            R.string.user_separation_two_by_vertical_divider, time,
            item.businessText
        )

        val tvOtherPrice = helper.getView<TextView>(R.id.tv_other_price)
        if (item.otherMoney.isEmpty()) {
            tvOtherPrice.hide()
        } else {
            tvOtherPrice.text = item.otherMoney
            tvOtherPrice.show()
        }

        val tvPayExplanation = helper.getView<TextView>(R.id.tv_pay_explanation)
        if (item.payExplanation.isEmpty()) {
            tvPayExplanation.hide()
        } else {
            tvPayExplanation.text = item.payExplanation
            tvPayExplanation.show()
        }
        val tvRemark = helper.getView<TextView>(R.id.tv_remark)


        if (item.remark.isNullOrEmpty()) {
            tvRemark.hide()
        } else {
            tvRemark.text = item.remark
            tvRemark.show()
        }

        val tvStatus = helper.getView<TextView>(R.id.tv_status)
        tvStatus.text = item.statusText
        try {
            // A missing or malformed statusColor throws and falls back to the gray resource.
            tvStatus.setTextColor(Color.parseColor(item.statusColor))
        } catch (e: Exception) {
            tvStatus.setTextColor(tvStatus.getColorCompat(R.color.text_color_999999))
        }

        // Only the first refund tag is shown
        val tvTags = helper.getView<TextView>(R.id.tv_tags)
        // Reset to hidden so rows without a refund tag, or with an empty tag text, show none.
        tvTags.hide()
        item.tags?.firstOrNull {
            it.tagType == "REFUND"
        }?.also {
            if (!it.text.isNullOrEmpty()) {
                tvTags.text = it.text
                tvTags.show()
            }
            try {
                tvTags.setTextColor(if (it.textColor.isNullOrEmpty()) tvTags.getColorCompat(R.color.text_color_999999) else Color.parseColor(it.textColor))
            } catch (e: Exception) {
                tvTags.setTextColor(tvTags.getColorCompat(R.color.text_color_999999))
            }
        }


    }

    /**
     * Replaces the rows only when the adapter already has rows and the new list is non-empty;
     * otherwise the current list stays.
     */
    fun replaceDataIfNotEmpty(orders: List<Order>) {
        if (!data.isNullOrEmpty() && orders.isNotEmpty()) {
            setNewData(orders);
        }
    }
}
