/*
 * Loads a falling red packet from the marketing gateway in a coroutine, builds its dialog through
 * createDialog, shows it and records an exposure event before telling the caller's
 * LoadDialogCallBack. Subclasses change only the dialog, by overriding createDialog.
 */
package com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket

import android.content.Context
import com.cytavel.advertbundle.netapi.client.AdvertNetClient
import com.cytavel.advertbundle.operationdialog.LoadDialogCallBack
import com.cytavel.advertbundle.operationdialog.basedialog.ActionBaseDialog
import com.cytavel.advertbundle.operationdialog.basedialog.OperationDialog
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.model.api.FallRedPacketRequest
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.model.api.FallRedPacketService
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.model.entity.FallRedPacketInfo
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.view.FallRedPacketDialog
import com.cytavel.advertbundle.ubt.UbtModel
import com.cytavel.networking.http.core.parseWhithError
import kotlinx.coroutines.launch

/**
 * The falling red packet of the activity a pushed message names (its code): asks the marketing
 * gateway for it and shows it. No code, a failed answer or no awards: onDialogStart(false) and
 * onLoadFailed; shown: onDialogStart(true) and onLoadSuccess; closed: onDialogEnd(true).
 */
open class FallRedPacketOperation(context: Context) : OperationDialog(context) {

    /**
     * A getter rather than a stored value, so every access asks AdvertNetClient for the service
     * again.
     */
    protected val service: FallRedPacketService
        get() = AdvertNetClient.getMarketingService(FallRedPacketService::class.java)

    override fun createUbtModel() = UbtModel("fallingbag", "天降红包")

    protected open fun createDialog(info: FallRedPacketInfo): ActionBaseDialog = FallRedPacketDialog(context, info)

    override fun loadDialog(callback: LoadDialogCallBack?) {
        val code = contentModel?.code
        // A null or empty code fails at once, with no network call.
        if (code.isNullOrEmpty()) {
            callback?.onDialogStart(false)
            callback?.onLoadFailed(-1, "no activity code")
            return
        }
        coroutineSupport.launch {
            // The request carries the message's activity code and business id.
            val response = service.loadRedPacket(FallRedPacketRequest(code, contentModel?.businessId)).parseWhithError()
            val info = response.data
            // A successful answer with no awards counts as a failure, and the response's own code
            // and msg go to onLoadFailed.
            if (!response.isSuccess || info == null || info.awardList.isNullOrEmpty()) {
                callback?.onDialogStart(false)
                callback?.onLoadFailed(response.code, response.msg)
                return@launch
            }
            val dialog = createDialog(info)
            // Set before the dialog is stored and shown; closing it then reports onDialogEnd(true)
            // through this listener.
            dialog.setOnDismissListener { callback?.onDialogEnd(true) }
            baseDialog = dialog
            dialog.show(context)
            // The exposure event carries the activity code under CONTENT_ID_KEY and is recorded
            // only after the dialog is shown.
            addModelExposeEvent(hashMapOf(CONTENT_ID_KEY to code))
            callback?.onDialogStart(true)
            callback?.onLoadSuccess(this@FallRedPacketOperation)
        }
    }
}
