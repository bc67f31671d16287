package com.cytavel.vehicleplatform.view.dialog.handle.factory

import com.cytavel.vehicleplatform.view.dialog.handle.Listeners
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.ErrorDialog
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.IDialog
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.ErrorDialogData

/** Makes the dialog that shows server-styled dialog data. */
class ErrorDialogFactory {
    fun create(data: ErrorDialogData, listeners: Listeners): IDialog = ErrorDialog.newInstance(data, listeners)
}
