package com.cytavel.vehicleplatform.view.dialog.handle

import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.IDialog
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.ButtonListData

/** What a styled dialog reports: a button tapped (its index in the button list) and the dialog closing. */
class Listeners(
    val onPositiveButtonClick: ((dialog: IDialog, index: Int, button: ButtonListData) -> Unit)? = null,
    val onDismiss: (() -> Unit)? = null
)
