package com.cytavel.advertbundle.operationdialog

import com.cytavel.advertbundle.operationdialog.basedialog.OperationDialog

/** What an operation dialog tells its caller while it loads and shows; each caller overrides what it needs. */
interface LoadDialogCallBack {
    fun onLoadSuccess(operationDialog: OperationDialog) {}

    fun onLoadFailed(code: Int, message: String?) {}

    /** Whether the dialog could start (true) or gave up before showing (false). */
    fun onDialogStart(result: Boolean) {}

    fun onDialogEnd(result: Boolean) {}
}
