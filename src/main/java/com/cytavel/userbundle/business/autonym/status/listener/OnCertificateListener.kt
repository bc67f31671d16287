package com.cytavel.userbundle.business.autonym.status.listener

/** The server took the chosen certificate type. */
interface OnCertificateListener {
    fun onCertificateSelected()
}
