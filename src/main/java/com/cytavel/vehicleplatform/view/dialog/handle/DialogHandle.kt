package com.cytavel.vehicleplatform.view.dialog.handle

import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.IDialog
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.ErrorDialogData
import com.cytavel.vehicleplatform.view.dialog.handle.factory.ErrorDialogFactory

/** Builds a styled dialog from the data: the factory's dialog with the data's styles applied, or null without data. */
class DialogHandle(private val data: ErrorDialogData?, private val factory: ErrorDialogFactory) {

    /** [scene] names the page the dialog belongs to. */
    fun getDialogHandle(listeners: Listeners, scene: String): IDialog? {
        val dialogData = data ?: return null
        return factory.create(dialogData, listeners).apply {
            setTitleStyle(dialogData.title)
            setContentStyle(dialogData.content)
            val buttons = dialogData.buttonList
            setNegativeBtnStyle(buttons?.getOrNull(0))
            setPositiveBtnStyle(buttons?.getOrNull(1))
            setMaskStyle(dialogData.mask)
            setBoxStyle(dialogData.box)
        }
    }
}
