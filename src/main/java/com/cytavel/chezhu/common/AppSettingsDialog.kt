package com.cytavel.chezhu.common

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/** Asks the user to grant a permission in the system settings: positive goes on, negative gives up. */
class AppSettingsDialog private constructor(private val builder: Builder) {

    fun showDialog(positive: DialogInterface.OnClickListener, negative: DialogInterface.OnClickListener) {
        AlertDialog.Builder(builder.context)
            .setTitle(builder.title)
            .setMessage(builder.rationale)
            .setPositiveButton(builder.positive, positive)
            .setNegativeButton(builder.negative, negative)
            .setCancelable(false)
            .show()
    }

    class Builder(val context: Context) {
        var rationale: String? = null
        var title: String? = null
        var positive: String? = null
        var negative: String? = null

        fun setRationale(text: String?) = apply { rationale = text }
        fun setTitle(text: String?) = apply { title = text }
        fun setPositiveButton(text: String?) = apply { positive = text }
        fun setNegativeButton(text: String?) = apply { negative = text }
        fun build() = AppSettingsDialog(this)
    }
}
