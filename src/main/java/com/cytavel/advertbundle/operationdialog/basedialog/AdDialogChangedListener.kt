package com.cytavel.advertbundle.operationdialog.basedialog

/** Told when an operation dialog shows and when it goes away. */
interface AdDialogChangedListener {
    fun onShow()
    fun onDismiss()
}
