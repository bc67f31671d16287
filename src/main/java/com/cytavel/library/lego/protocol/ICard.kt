/*
 * Extends IModule with what a card needs to live in the page list: its layout, adapters, data
 * requests and change notifications.
 */
package com.cytavel.library.lego.protocol

import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.core.LayoutViewAdapter
import com.cytavel.library.lego.engine.LayoutConfig

/**
 * A module that shows itself in the page's list through its adapters.
 */
interface ICard : IModule {
    /**
     * Set so the card can ask the page's data provider for its own data again.
     */
    var requestCommand: IRequestCommand?
    var changeListener: ICardChangeListener?
    var layoutConfig: LayoutConfig?
    val layoutType: LayoutType?

    fun layout(): LayoutModel
    fun createAdapters(layoutConfig: LayoutConfig? = null)
    fun getAdapters(): List<LayoutViewAdapter>
    fun getAdaptersCount(): Int
    fun afterAddAdapters()
    fun requestData()
    fun notifyChange(position: Int)
    fun show()
}
