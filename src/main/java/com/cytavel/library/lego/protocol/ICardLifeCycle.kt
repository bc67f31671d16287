/*
 * Lifecycle contract for a card: create, destroy, and attach to or detach from a page ViewGroup.
 */
package com.cytavel.library.lego.protocol

import android.view.ViewGroup

interface ICardLifeCycle {
    var lifeCircleListener: ILifeCircleListener?
    fun onCreate()
    fun onDestroy()
    fun onAttachPage(parent: ViewGroup)
    fun onDetachPage()
}
