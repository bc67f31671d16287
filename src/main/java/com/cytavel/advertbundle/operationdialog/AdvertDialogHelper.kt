/*
 * Builds the operation dialog a dialog type names, gives it the builder's extras and ubt page,
 * then lets the caller set its mode and pushed message before loadDialog hands over to the dialog.
 */
package com.cytavel.advertbundle.operationdialog

import android.content.Context
import android.os.Bundle
import com.cytavel.advertbundle.model.MsgContentModel
import com.cytavel.advertbundle.operationdialog.basedialog.OperationDialog
import com.cytavel.advertbundle.operationdialog.dialogfactory.ABTest
import com.cytavel.advertbundle.ubt.UbtPage

/** Makes the operation dialog a pushed message's dialog type names and loads it. */
class AdvertDialogHelper private constructor(val operationDialog: OperationDialog) {

    /**
     * Both setters write straight onto the dialog; FallRedPacketOperation reads the content model
     * when loadDialog starts, so set it first.
     */
    fun setMode(mode: Int) {
        operationDialog.mode = mode
    }

    fun setContentModel(model: MsgContentModel) {
        operationDialog.contentModel = model
    }

    fun loadDialog(callback: LoadDialogCallBack?) = operationDialog.loadDialog(callback)

    class Builder(private val context: Context, private val dialogType: AdvertDialogTypeEnum) {
        private var extras: Bundle? = null
        private var ubtPage: UbtPage? = null

        fun setExtras(extras: Bundle) = apply { this.extras = extras }

        fun setUbtPage(ubtPage: UbtPage) = apply { this.ubtPage = ubtPage }

        fun build(): AdvertDialogHelper {
            // The when is an expression over the enum, so every new dialog type needs a branch
            // here to compile.
            val dialog = when (dialogType) {
                AdvertDialogTypeEnum.FALL_RED_PACKET_DIALOG -> ABTest.createRedPacketDialog(context)
            }
            dialog.extras = extras
            dialog.ubtPage = ubtPage
            return AdvertDialogHelper(dialog)
        }
    }
}
