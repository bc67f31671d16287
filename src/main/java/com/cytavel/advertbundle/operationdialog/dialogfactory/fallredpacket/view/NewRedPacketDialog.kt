/*
 * Shows a centred red-packet dialog that fills its title, subtitle and award list from the
 * FallRedPacketInfo, and switches its main button between receiving and using. The received flag
 * is the one piece of shared state: it starts from autoSendPrize and picks the button's label and
 * branch, and only onReceiveResult(true) changes it. The host sets its listeners and
 * onReceiveClick before the user taps, then feeds the gateway's answer back through
 * onReceiveResult.
 */
package com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.advertbundle.Advert
import com.cytavel.advertbundle.operationdialog.basedialog.ActionBaseDialog
import com.cytavel.advertbundle.operationdialog.basedialog.AdDialogChangedListener
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.model.entity.FallRedPacketInfo
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.view.adapter.NewRedPacketListAdapter
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R

/**
 * The new red packet: awards not yet sent are received with the button (onReceiveClick asks the
 * gateway, onReceiveResult takes its answer); received awards show their "use" buttons.
 */
class NewRedPacketDialog(context: Context, private val info: FallRedPacketInfo) :
    ActionBaseDialog(Gravity.CENTER, true, context) {

    /**
     * Gets each award row tap, which happens before the dialog opens useUrl, and the close tap.
     */
    interface FallRedPacketDialogClickListener : BaseQuickAdapter.OnItemClickListener {
        fun onCloseDialog()
    }

    /**
     * onReceive arrives as (true, false, url) when the button is tapped after receiving, and as
     * (true, true, url) after a successful receive; onRefuse carries the received flag at the
     * moment of closing.
     */
    interface ReceieveCallback {
        fun onReceive(isReceived: Boolean, hasReuseBtn: Boolean?, url: String?)
        fun onRefuse(isReceived: Boolean)
        fun onResponse(recieveSuccess: Boolean)
    }

    var onReceiveClick: (() -> Unit)? = null
    /**
     * Never goes back to false once set.
     */
    private var received = info.autoSendPrize
    private var listener: FallRedPacketDialogClickListener? = null
    private var receiveCallback: ReceieveCallback? = null
    /**
     * A null award list becomes an empty one.
     */
    private val adapter = NewRedPacketListAdapter(info.awardList ?: emptyList(), info.autoSendPrize)

    fun setUserOperationListener(listener: FallRedPacketDialogClickListener) {
        this.listener = listener
    }

    fun setReceieveCallback(callback: ReceieveCallback) {
        receiveCallback = callback
    }

    override fun getDialogChangedListener(): AdDialogChangedListener? = null

    /**
     * showState is handed the inflated root directly because the dialog's view is still being
     * built here.
     */
    override fun initViews(): View = View.inflate(context, R.layout.ad_dialog_fall_red_packet, null).apply {
        findViewById<TextView>(R.id.redPacketTitle).text = info.title
        findViewById<TextView>(R.id.redPacketSubTitle).text = info.subTitle
        info.useBtn?.let { adapter.bindUseBtn(it) }
        // Every row opens the same useUrl; nothing opens when it is null or empty.
        adapter.setOnClickListener(BaseQuickAdapter.OnItemClickListener { a, v, position ->
            listener?.onItemClick(a, v, position)
            open(info.useUrl)
        })
        findViewById<RecyclerView>(R.id.redPacketList).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        findViewById<View>(R.id.redPacketClose).setOnClickListener {
            receiveCallback?.onRefuse(received)
            listener?.onCloseDialog()
            dismiss()
        }
        findViewById<TextView>(R.id.redPacketButton).setOnClickListener {
            // E.g. with autoSendPrize true, the tap reports onReceive, opens useUrl and dismisses;
            // with false, only onReceiveClick runs and the dialog stays open until
            // onReceiveResult.
            if (received) {
                receiveCallback?.onReceive(true, false, info.useUrl)
                open(info.useUrl)
                dismiss()
            } else {
                onReceiveClick?.invoke()
            }
        }
        showState(this)
    }

    private fun showState(root: View?) {
        root?.findViewById<TextView>(R.id.redPacketButton)
            ?.setText(if (received) R.string.ad_str_goto_use else R.string.ad_str_receive_now)
    }

    /** The gateway's answer to receiving: on success every award can be used now. */
    fun onReceiveResult(success: Boolean) {
        // Reported before the check, so a failure still reaches the host while the state stays
        // unchanged.
        receiveCallback?.onResponse(success)
        if (!success) return
        received = true
        info.awardList?.forEach { it.isShowGoToUseBtn = true }
        adapter.notifyDataSetChanged()
        showState(rootView)
        receiveCallback?.onReceive(true, true, info.useUrl)
    }

    private fun open(url: String?) {
        if (!url.isNullOrEmpty()) Advert.jumpWeb(context, WebStarter.create(context).url(url))
    }

    override fun initParams() {}

    override fun setupDialogConfig(dialog: Dialog?) {}
}
