/*
 * Adapts an OperationDialog to IAdvertDialogAdapter and listens to the red-packet dialog's user
 * events. When the underlying dialog is a NewRedPacketDialog, show registers this adapter on it
 * and then fires onShow. After that, the dialog's receive response is forwarded to the interactive
 * listener as a Boolean result. The clicked flag records an item click or a successful receive.
 */
package com.cytavel.advertbundle.interact.adverts.redpackage

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.advertbundle.interact.interfces.IAdvertDialogAdapter
import com.cytavel.advertbundle.interact.interfces.IOnAdvertResultAdapter
import com.cytavel.advertbundle.interact.interfces.IOnDialogInteractiveListener
import com.cytavel.advertbundle.interact.interfces.IOnDialogListener
import com.cytavel.advertbundle.operationdialog.basedialog.OperationDialog
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.view.NewRedPacketDialog

class RedPackageDialogAdapter(private val operationDialog: OperationDialog) :
    IAdvertDialogAdapter, NewRedPacketDialog.FallRedPacketDialogClickListener, NewRedPacketDialog.ReceieveCallback {

    /**
     * 弹窗展示成功之后被点击的标识，只有该标识表示被点击
     */
    private var clicked = false
    private var interactiveListener: IOnDialogInteractiveListener? = null
    private var dialogListener: IOnDialogListener? = null

    override fun show(context: Context) {
        (operationDialog.baseDialog as? NewRedPacketDialog)?.setUserOperationListener(this)
        (operationDialog.baseDialog as? NewRedPacketDialog)?.setReceieveCallback(this)
        // Sets a dismiss listener that does nothing, replacing any listener the dialog had before.
        operationDialog.baseDialog?.setOnDismissListener { }
        dialogListener?.onShow()
    }

    override fun setInteractiveListener(listener: IOnDialogInteractiveListener) {
        this.interactiveListener = listener
    }

    override fun setDialogListener(listener: IOnDialogListener) {
        this.dialogListener = listener
    }

    /**
     * Reports false when the operation dialog has no base dialog.
     */
    override fun isShowing(): Boolean = operationDialog.baseDialog?.isShowing ?: false

    override fun onCloseDialog() {

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        clicked = true
    }

    /**
     * Only a received packet counts as a click; a not-received response leaves the flag unchanged.
     */
    override fun onReceive(isReceived: Boolean, hasReuseBtn: Boolean?, url: String?) {
        if (isReceived) {
            clicked = true
        }
    }

    override fun onRefuse(isReceived: Boolean) {

    }

    /**
     * The success flag is passed on as the result object; exceptions from the listener are caught
     * and printed.
     */
    override fun onResponse(recieveSuccess: Boolean) {
        try {
            this.interactiveListener?.onInteractiveResult(object : IOnAdvertResultAdapter {
                override fun getResult(): Any? = recieveSuccess
            })
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

}
