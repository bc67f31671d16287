package com.cytavel.library.lego.engine

import com.cytavel.library.lego.core.CardManager
import com.cytavel.library.lego.core.LayoutViewAdapter

/**
 * After a compose: when the module order changed, the list is set to every card's adapters in the
 * new order.
 */
internal class ComposeCallback(private val cardManager: CardManager, private val lego: Lego) : (Boolean) -> Unit {
    override fun invoke(changed: Boolean) {
        if (!changed || lego.cardManager !== cardManager) return
        val adapters = ArrayList<LayoutViewAdapter>()
        cardManager.forEachModule { adapters.addAll(it.value.getAdapters()) }
        cardManager.setAdapterList(adapters)
    }
}
