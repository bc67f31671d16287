/*
 * Shows the certificate names as a list in a platform AlertDialog and reports the tapped row's
 * index and name to the listener set beforehand.
 */
package com.cytavel.userbundle.business.autonym.status.view

import android.app.AlertDialog
import android.content.Context
import com.cytavel.userbundle.business.autonym.status.model.api.CertificateInfo

/** The certificate types to choose from; a tap gives its index and name. */
class CertificatePopup(private val context: Context, private val list: List<CertificateInfo>) {
    private var listener: ((Int, String) -> Unit)? = null

    fun setUserCertificatePopClickListener(listener: (index: Int, text: String) -> Unit) = apply { this.listener = listener }

    fun showPopupWindow() {
        // Null names become empty rows, so each row's index still matches its position in list and
        // in the presenter's stored certificates.
        val names = list.map { it.name.orEmpty() }
        AlertDialog.Builder(context).setItems(names.toTypedArray()) { _, which ->
            listener?.invoke(which, names[which])
        }.show()
    }
}
