/*
 * Fetches the pre-cashier channels, splits them into shown and folded lists, and lists them in a
 * bottom sheet. Closing the sheet reports the pick through onResultAction.
 */
package com.cytavel.allpay.precashier.helper

import android.app.Activity
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.allpay.R
import com.cytavel.allpay.paycomponent.adapter.HelloPayTypeAdapter
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.view.BottomDialog
import com.cytavel.allpay.precashier.PreCashier
import com.cytavel.allpay.precashier.entity.PreCashierDialogRequest

/**
 * The pre-cashier sheet: the channels (the picked one kept, folded ones behind "more"); a tap on a
 * channel that can pay picks it and closes the sheet. The action gets the picked channel, or null
 * when there are no channels or the sheet is closed without a pick.
 */
class PreCashierDialogHelper {

    fun show(context: Activity, request: PreCashierDialogRequest, onResultAction: (PayTypeBean?) -> Unit) {
        PreCashier.getPreCashierChannelData(context, request) { result ->
            val channels = result?.payChannelData?.channelList
            // A channel already set on the request wins over the one the fetched result picked.
            val selected = request.selectedChannel ?: result?.selectedChannel
            // Also bails out when the activity is finishing or destroyed, since no dialog can be
            // shown on a window that is going away. The action still gets null, so the caller
            // hears back.
            if (channels.isNullOrEmpty() || selected == null || context.isFinishing || context.isDestroyed) {
                onResultAction(null)
                return@getPreCashierChannelData
            }
            // Only a null amount becomes "0"; any other text set on the request reaches the
            // classifying and the balance checks unchanged.
            val amount = request.amount ?: "0"
            val show = mutableListOf<PayTypeBean>()
            val fold = mutableListOf<PayTypeBean>()
            PreCashierDataHelper.classifyChannels(context, selected, channels, show, fold, amount)
            val adapter = HelloPayTypeAdapter(amount, show)
            val dialog = BottomDialog(context)
            var picked: PayTypeBean? = null
            // Looks the position up in the adapter's own data, not in show, so taps on folded
            // channels added later resolve too.
            adapter.setOnItemClickListener { _, _, position ->
                val channel = adapter.data[position]
                // A tap on a channel whose balance falls short is ignored, and the sheet stays
                // open.
                if (channel.isBalanceEnough(amount)) {
                    // Set before dismiss so that the dismiss listener reports this channel.
                    picked = channel
                    dialog.dismiss()
                }
            }
            if (fold.isNotEmpty()) {
                val more = LayoutInflater.from(context).inflate(R.layout.pay_view_hello_pay_more_item_view, null)
                more.findViewById<TextView>(R.id.pay_type_more_tv).text =
                    result?.payChannelData?.moreChannelTip ?: context.getString(R.string.pay_type_defalut_more)
                adapter.addFooterView(more)
                more.setOnClickListener {
                    adapter.removeFooterView(more)
                    adapter.addData(fold)
                }
            }
            val list = RecyclerView(context)
            list.layoutManager = LinearLayoutManager(context)
            list.adapter = adapter
            list.setBackgroundColor(0xFFFFFFFF.toInt())
            dialog.setContentView(list)
            // Every way the sheet closes passes through here, reporting picked, or null when
            // nothing was chosen.
            dialog.setOnDismissListener { onResultAction(picked) }
            dialog.show()
        }
    }
}
