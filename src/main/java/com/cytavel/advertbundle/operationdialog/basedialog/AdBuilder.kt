package com.cytavel.advertbundle.operationdialog.basedialog

import android.content.Context

/** Collects an operation dialog's settings; create() makes the dialog from them. */
abstract class AdBuilder(val context: Context) {

    var adDialogChangedListener: AdDialogChangedListener? = null

    abstract fun create(): ActionBaseDialog
}
