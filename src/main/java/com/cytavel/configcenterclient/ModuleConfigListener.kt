/*
 * Callbacks telling a module's listener whether its latest update succeeded.
 */
package com.cytavel.configcenterclient

interface ModuleConfigListener {
    fun onUpdateSuccess()

    fun onUpdateFailed()
}
