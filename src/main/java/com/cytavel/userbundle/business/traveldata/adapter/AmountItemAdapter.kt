/*
 * Shows a list of LocalCalendar entries in a RecyclerView, with one AmountItemView per entry taken
 * from the week chart item layout. convert passes each item to bindCalendar, which gives the
 * calendar to the view and sets its width from itemWidth and totalWidth. Both widths default to
 * zero, so the caller must set them before items are bound.
 */
package com.cytavel.userbundle.business.traveldata.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R
import com.cytavel.userbundle.business.traveldata.view.calendar.AmountItemView
import com.cytavel.userbundle.business.traveldata.view.calendar.LocalCalendar
import com.cytavel.userbundle.business.wallet.homev2.view.WalletBankWealView

class AmountItemAdapter: BaseQuickAdapter<LocalCalendar, BaseViewHolder>(R.layout.user_item_travel_week_chart_view) {

    var onClickListener: WalletBankWealView.OnClickListener? = null

    /**
     * Width given to each item at positions 0 to 5.
     */
    var itemWidth = 0
    /**
     * Width of the whole row; position 6 gets what is left, e.g. with totalWidth 290 and itemWidth
     * 40 it gets 290 - 6 * 40 = 50.
     */
    var totalWidth = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        // The count is the size of mData alone.
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun convert(helper: BaseViewHolder, item: LocalCalendar?) {
        // Every item must be a LocalCalendar or null; any other type throws ClassCastException
        // when convert is called.
        bindCalendar(helper, item)
    }

    protected fun bindCalendar(helper: BaseViewHolder, calendar: LocalCalendar?) {
        // A null entry is skipped, so the view keeps whatever calendar it showed before.
        calendar ?: return
        val weekItemView = helper.getView<AmountItemView>(R.id.item_week)
        weekItemView.setCalendar(calendar)
        val params = weekItemView.layoutParams
        // the seventh item takes whatever width the other six leave over
        params.width = if (helper.adapterPosition == 6) (totalWidth - (itemWidth * 6)) else itemWidth
    }
}
