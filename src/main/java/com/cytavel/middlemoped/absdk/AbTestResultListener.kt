/*
 * Wraps an optional Kotlin lambda as an OnResult; a null lambda drops every result.
 */
package com.cytavel.middlemoped.absdk

class AbTestResultListener(private val callback: ((AbResult?) -> Unit)?) : OnResult {
    override fun onResult(result: AbResult?) {
        callback?.invoke(result)
    }
}
