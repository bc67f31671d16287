/*
 * Binds each agreement to a row and turns a tap into a presenter call. The row's state comes from
 * status: only 1 counts as open. Which presenter method is called depends on the agreement's type
 * string. The closed flag and the tapped position go along with the agreement.
 */
package com.cytavel.userbundle.business.wallet.withhold

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.majia.R
import com.cytavel.userbundle.business.wallet.withhold.model.entity.Withhold
import com.cytavel.userbundle.business.wallet.withhold.presenter.WithholdPresenter

/**
 * The agreements, each with a button that opens a closed one and closes an open one: ride cards
 * through onSignClick, the membership through onMemberClick, the rest through onCloseClick.
 */
class WithholdAdapter(private val presenter: WithholdPresenter) : RecyclerView.Adapter<WithholdAdapter.Holder>() {

    var dataList: MutableList<Withhold>? = null

    fun setData(list: List<Withhold>?) {
        // A copy is kept, so later changes to the caller's list do not change the rows. null
        // clears the list.
        dataList = list?.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = dataList?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.user_item_withhold, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // getItemCount is 0 while dataList is null, so no row is bound then.
        val withhold = dataList!![position]
        // Any status other than 1, including unknown values, is treated as closed.
        val closed = withhold.status != 1
        holder.name.text = withhold.name
        holder.desc.text = withhold.desc
        holder.action.setText(if (closed) R.string.withhold_open_btn else R.string.withhold_close_btn)
        holder.action.setOnClickListener {
            // The position is read at tap time, so it follows later moves; it is -1 if the row is
            // no longer attached.
            val index = holder.adapterPosition
            // Example: an open agreement of type "HELLO_MEMBER" calls onMemberClick(false,
            // withhold, index).
            when (withhold.type) {
                "RIDECARD_MONTHLY", "EV_RIDE_CARD_MONTHLY" -> presenter.onSignClick(closed, withhold, index)
                "HELLO_MEMBER" -> presenter.onMemberClick(closed, withhold, index)
                else -> presenter.onCloseClick(closed, withhold, index)
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.withhold_item_name)
        val desc: TextView = view.findViewById(R.id.withhold_item_desc)
        val action: TextView = view.findViewById(R.id.withhold_item_action)
    }
}
