package com.cytavel.library.lego.protocol

/**
 * Page lifecycle a module follows through its manager.
 */
interface ILifeCircleListener {
    fun onResume()
    fun onPause()
    fun onStop()
}
