/*
 * Keeps the falling red packet load and swaps in a NewRedPacketDialog whose receive click calls
 * the gateway's receive action for the message's activity code, logs a click event and tells the
 * dialog whether receiving worked.
 */
package com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket

import android.content.Context
import com.cytavel.advertbundle.operationdialog.basedialog.ActionBaseDialog
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.model.api.ReceiveRedPacketRequest
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.model.entity.FallRedPacketInfo
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.view.NewRedPacketDialog
import com.cytavel.networking.http.core.parseWhithError
import kotlinx.coroutines.launch

/** The new red packet: the same load as the old one, with a dialog whose awards the user receives on the gateway. */
class NewRedPackageOperation(context: Context) : FallRedPacketOperation(context) {

    override fun createDialog(info: FallRedPacketInfo): ActionBaseDialog {
        val dialog = NewRedPacketDialog(context, info)
        dialog.onReceiveClick = {
            coroutineSupport.launch {
                val response = service.receiveRedPacket(ReceiveRedPacketRequest(contentModel?.code)).parseWhithError()
                // The logged result is the call's success flag alone.
                addClickBtnEvent("fallingbag_receive", hashMapOf("result" to response.isSuccess.toString()))
                // The dialog hears true only when the call succeeds and its data is true; false or
                // null data counts as not received.
                dialog.onReceiveResult(response.isSuccess && response.data == true)
            }
        }
        return dialog
    }
}
