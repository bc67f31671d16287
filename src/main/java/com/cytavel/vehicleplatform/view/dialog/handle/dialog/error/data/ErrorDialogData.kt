package com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data

/** A server-styled dialog: title, content, buttons (left to right), dim and box. */
class ErrorDialogData {
    var title: DialogText? = null
    var content: DialogText? = null
    var buttonList: Array<ButtonListData>? = null
    var mask: Mask? = null
    var box: Box? = null
}
