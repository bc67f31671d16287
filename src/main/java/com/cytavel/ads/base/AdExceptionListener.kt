package com.cytavel.ads.base

/** Told why a load brought no ad. */
interface AdExceptionListener {
    fun onExceptionListener(errorCode: Int, message: String, extra: HashMap<String, String>? = null)
}
