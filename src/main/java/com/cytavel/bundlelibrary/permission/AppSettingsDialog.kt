/*
 * Keeps a permission dialog's texts in a Builder and shows them in a platform AlertDialog. The
 * caller passes both button listeners to showDialog. The Builder's setters return the builder for
 * chaining, and build hands it to the private constructor, so any text not set stays null.
 */
package com.cytavel.bundlelibrary.permission

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/** Asks the user to grant permissions in the app's settings. */
class AppSettingsDialog private constructor(private val builder: Builder) {

    fun showDialog(positive: DialogInterface.OnClickListener, negative: DialogInterface.OnClickListener) {
        // Not cancelable, so the back key and outside taps do not close the dialog. It closes only
        // through one of its two buttons.
        AlertDialog.Builder(builder.context)
            .setTitle(builder.titleText)
            .setMessage(builder.rationaleText)
            .setPositiveButton(builder.positiveText, positive)
            .setNegativeButton(builder.negativeText, negative)
            .setCancelable(false)
            .show()
    }

    class Builder(val context: Context) {
        internal var rationaleText: String? = null
        internal var titleText: String? = null
        internal var positiveText: String? = null
        internal var negativeText: String? = null

        fun setRationale(rationale: String?) = apply { rationaleText = rationale }
        fun setTitle(title: String?) = apply { titleText = title }
        fun setPositiveButton(text: String?) = apply { positiveText = text }
        fun setNegativeButton(text: String?) = apply { negativeText = text }
        fun build() = AppSettingsDialog(this)
    }
}
