/*
 * A centred dialog built from one FallRedPacketInfo: it fills title, subtitle and the award list,
 * and wires the close, details and award-row clicks. Clicks reach an optional listener before the
 * dialog closes, and the dismiss override tells that listener after the base dialog has gone.
 */
package com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.advertbundle.Advert
import com.cytavel.advertbundle.operationdialog.basedialog.ActionBaseDialog
import com.cytavel.advertbundle.operationdialog.basedialog.AdDialogChangedListener
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.model.entity.FallRedPacketInfo
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.view.adapter.FallRedPacketListAdapter
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R

/** The old falling red packet: its awards, a close button (not clicked) and a button to its details (clicked). */
class FallRedPacketDialog(context: Context, private val info: FallRedPacketInfo) :
    ActionBaseDialog(Gravity.CENTER, true, context) {

    interface FallRedPacketDialogClickListener {
        fun onClick(isClicked: Boolean)
        fun onDismiss()
    }

    private var listener: FallRedPacketDialogClickListener? = null

    fun setUserOperationListener(listener: FallRedPacketDialogClickListener) {
        this.listener = listener
    }

    /**
     * No AdDialogChangedListener is given to the base; dismiss below tells this dialog's own
     * listener instead.
     */
    override fun getDialogChangedListener(): AdDialogChangedListener? = null

    override fun initViews(): View = View.inflate(context, R.layout.ad_dialog_fall_red_packet, null).apply {
        findViewById<TextView>(R.id.redPacketTitle).text = info.title
        findViewById<TextView>(R.id.redPacketSubTitle).text = info.subTitle
        // A missing award list becomes an empty one, and autoSendPrize is passed to the adapter as
        // is.
        val adapter = FallRedPacketListAdapter(info.awardList ?: arrayListOf(), info.autoSendPrize)
        // A child click in any row opens the packet's use URL, the same for every award.
        adapter.setOnItemChildClickListener { _, _, _ -> open(info.useUrl) }
        findViewById<RecyclerView>(R.id.redPacketList).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        findViewById<View>(R.id.redPacketClose).setOnClickListener {
            listener?.onClick(false)
            dismiss()
        }
        findViewById<TextView>(R.id.redPacketButton).setOnClickListener {
            listener?.onClick(true)
            open(info.detailUrl)
            dismiss()
        }
    }

    /**
     * A null or empty URL opens nothing, so the details button then only closes the dialog.
     */
    private fun open(url: String?) {
        if (!url.isNullOrEmpty()) Advert.jumpWeb(context, WebStarter.create(context).url(url))
    }

    override fun initParams() {}

    override fun setupDialogConfig(dialog: Dialog?) {}

    /**
     * super.dismiss runs first, then onDismiss, so a button press reports onClick, then onDismiss.
     */
    override fun dismiss() {
        super.dismiss()
        listener?.onDismiss()
    }
}
