/*
 * Binds a mixed order list with three view types: ordinary order rows, a perception entrance row
 * and an empty-list row. Every list that passes through setNewData or addData is filtered first.
 * Perception rows are dropped while the time stored under SVIP_SCENE_ITEM_KEY is less than
 * BLOCK_PERIOD_MILLIS old. convert sends each row to bindOrderContent or bindPerceptionView by
 * itemType. Closing a perception row stores the current time, removes the row and redraws, so
 * later loads keep it hidden. The three time formatters return an empty string whenever parsing or
 * formatting throws.
 */
package com.cytavel.userbundle.business.orderlist.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.magiccube.utils.isNotNullOrEmpty
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.support.kotlin.extensions.getColorCompat
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.show
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.orderlist.model.Order
import com.cytavel.userbundle.business.orderlist.view.OrderContentView
import com.cytavel.userbundle.utils.toDateString
import com.cytavel.userbundle.utils.DateUtil
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * layoutResId is the layout registered for itemType 0 in init; the other two layouts are fixed
 * resources.
 */
class MultiOrderListAdapter(var layoutResId: Int, data: List<Order>?) :
    BaseMultiItemQuickAdapter<Order, BaseViewHolder>(data) {

    override fun convert(holder: BaseViewHolder, item: Order) {
        convertItem(holder, item)
    }

    /**
     * Maps each itemType to its layout: 0 is an order row, 1 is the perception entrance and -99999
     * is the empty-list row.
     */
    init {
        addItemType(0, layoutResId)
        addItemType(1, R.layout.user_item_svip_entrance)
        addItemType(-99999, R.layout.hmui_empty_list_item)
    }

    /**
     * Formats the time as "yyyy-MM-dd HH:mm" in the China locale. Today or tomorrow replace the
     * date part with a localized word, e.g. today at 09:05 becomes the today string plus " 09:05";
     * other days keep the full string.
     */
    private fun formatOrderTime(timeMillis: Long): String {
        return try {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(timeMillis)
            // The space separates date from time, so substring(index + 1) keeps only the "HH:mm"
            // part.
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
     * createTime is epoch millis as text; null gives "", and a non-numeric value throws
     * NumberFormatException, which the catch turns into "".
     */
    private fun formatDateString(createTime: String?): String {
        return try {
            createTime?.toLong()?.toDateString() ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Only when both bounds are positive is a range built. Equal bounds show once; on the same day
     * only the end's "HH:mm" is appended, e.g. today 09:00 to 11:30 gives the today string plus "
     * 09:00-11:30"; otherwise both ends are fully formatted.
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
                // Missing bounds fall back to createTime as millis; a non-numeric createTime ends
                // in the catch and yields "".
                formatOrderTime(createTime.toLong())
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Replacement lists are filtered, so a blocked perception row never reaches the adapter's
     * data.
     */
    override fun setNewData(data: List<Order>?) {
        super.setNewData(filterBlockedOrders(data));
    }

    /**
     * Appended pages are filtered too, so a perception row in a later page is also dropped while
     * blocked.
     */
    override fun addData(newData: Collection<Order>) {
        super.addData(filterBlockedOrders(newData));
    }

    // Drops perception items while they are still hidden after being closed
    private fun filterBlockedOrders(orders: Collection<Order>?): MutableList<Order> {
        // A fresh list is always returned; a null input yields an empty list.
        val list = ArrayList<Order>()
        orders?.forEach { it ->
            if (isOrderPerceptionItem(it) && isBlocking(it)) {
                Logger.log("orderList", "isBlocking. it:${it}")
            } else {
                list.add(it)
            }
        }

        return list
    }

    /**
     * Does nothing when the adapter currently has no rows or the new list is empty. Otherwise it
     * goes through the overridden setNewData, so the block filter still applies.
     */
    fun replaceDataIfNotEmpty(orders: List<Order>) {
        if (!data.isNullOrEmpty() && orders.isNotEmpty()) {
            setNewData(orders);
        }
    }

    private fun isOrderPerceptionItem(order: Order): Boolean {
        return order.itemType == 1;
    }

    /**
     * True while less than BLOCK_PERIOD_MILLIS has passed since the stored time. With nothing
     * stored the default 0 makes the difference the whole current epoch time, so nothing is
     * blocked; a close 10 days ago still blocks.
     */
    private fun isBlocking(order: Order): Boolean {
        return System.currentTimeMillis() - getLastShownTime() < BLOCK_PERIOD_MILLIS
    }
    private fun getLastShownTime(): Long {
        return SPHandle.getInstance(mContext).getLong(SVIP_SCENE_ITEM_KEY, 0L)
    }

    /**
     * Called only from hideOrderPerception, so the stored time is the moment the user closed the
     * row.
     */
    private fun markPerceptionShown() {
        SPHandle.getInstance(mContext).putLong(SVIP_SCENE_ITEM_KEY, System.currentTimeMillis())
    }

    /**
     * Types other than 0 and 1, including the -99999 empty row, get no binding here.
     */
    private fun convertItem(helper: BaseViewHolder, item: Order) {
        when (item.itemType) {
            0 -> bindOrderContent(helper, item)
            1 -> bindPerceptionView(helper, item)
        }
    }

    /**
     * Rows are recycled, so each optional field sets both its hidden and its shown state rather
     * than relying on layout defaults.
     */
    private fun bindOrderContent(helper: BaseViewHolder, item: Order) {

        helper.getView<OrderContentView>(R.id.viewOrderContent)
            .setItems(item.orderDetail)
        val tvPrice = helper.getView<TextView>(R.id.tv_price)
        if (item.money.isNullOrEmpty()) {
            tvPrice.hide()
        } else {
            tvPrice.show()
            tvPrice.text = mContext.getString(R.string.user_format_prince_yuan, item.money)
        }
        // Business type 21 shows a start–end range; all other types show only the creation date.
        val time = if (item.businessType == 21) {
            formatTimeRange(item.createTime, item.startTime, item.endTime);
        } else {
            formatDateString(item.createTime)
        }
        // The title joins the time text and businessText through a two-argument format string;
        // time may be "" when formatting failed.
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
            // An invalid or missing statusColor makes parseColor throw, and the catch falls back
            // to the gray resource.
            tvStatus.setTextColor(Color.parseColor(item.statusColor))
        } catch (e: Exception) {
            tvStatus.setTextColor(tvStatus.getColorCompat(R.color.text_color_999999))
        }

        // Only the first refund tag is shown
        val tvTags = helper.getView<TextView>(R.id.tv_tags)
        // Hidden first so a recycled row never keeps the previous order's tag when this order has
        // no refund tag or an empty text.
        tvTags.hide()
        item.tags?.firstOrNull {
            it.tagType == "REFUND"
        }?.also {
            if (!it.text.isNullOrEmpty()) {
                tvTags.text = it.text
                tvTags.show()
            }
            // The color is applied even when the text is empty; an empty textColor or an
            // unparsable one both end in gray.
            try {
                tvTags.setTextColor(if (it.textColor.isNullOrEmpty()) tvTags.getColorCompat(R.color.text_color_999999) else Color.parseColor(it.textColor))
            } catch (e: Exception) {
                tvTags.setTextColor(tvTags.getColorCompat(R.color.text_color_999999))
            }
        }


    }

    private fun bindPerceptionView(helper: BaseViewHolder, item: Order) {

        // Runs on every bind, so the exposure event is sent again each time the row is re-bound
        // while scrolling.
        HiUBT.getInstance().track(ExposeEvent("platform", "NEW_MY_ORDER", "myorder_perception", "myorder_perception", 1).apply { putBusinessInfo("perception_name", item.sceneName) })

        helper.getView<ImageView>(R.id.imgBackground).apply {
            // The image is loaded only when showContext is not null.
            item.showContext?.also {
                Glide.with(this.context).load(it).into(this)
            }

            setOnClickListener {
                this.onPerceptionClicked(item)
            }
        }

        helper.getView<ViewGroup>(R.id.viewBtnCloseContainer).apply {
            setOnClickListener {
                // The qualified this is needed because inside apply this refers to the close
                // container.
                this@MultiOrderListAdapter.hideOrderPerception(item, this)
            }
        }
    }

    private fun ImageView.onPerceptionClicked(item: Order) {
        // With no skipUrl the click does nothing, and no click event is tracked.
        if (item.skipUrl.isNotNullOrEmpty()) {
            WebStarter.from(this.context)
                .url(item.skipUrl!!)
                .start()
            HiUBT.getInstance().track(ClickButtonEvent("platform", "NEW_MY_ORDER", "myorder_perception").apply { putBusinessInfo("perception_name", item.sceneName) })
        }
    }

    private fun hideOrderPerception(order: Order, container: ViewGroup) {
        try {
            // The close time is stored before the row is removed, so the filter in setNewData and
            // addData drops this row from later loads.
            markPerceptionShown();
            data.remove(order);
            // A full redraw is used after the removal instead of a positional notify.
            notifyDataSetChanged();
            HMUIToast.toast(container.context, "15天内不再展示");
            HiUBT.getInstance().track(ClickButtonEvent("platform", "NEW_MY_ORDER", "myorder_perception_close"))
        } catch (e: Exception) {
            // Any failure is only printed; the stored time may already be written even if removal
            // failed.
            e?.printStackTrace();
        }
    }

    companion object {

        /**
         * 15 × 24 × 3600 × 1000 = 1,296,000,000 ms, i.e. 15 days, which still fits in Int.
         */
        const val BLOCK_PERIOD_MILLIS = 15 * 24 * 3600 * 1000;
        /**
         * Shared-preferences key holding the last close time read by getLastShownTime.
         */
        const val SVIP_SCENE_ITEM_KEY = "svip_scene_item"
    }
}
