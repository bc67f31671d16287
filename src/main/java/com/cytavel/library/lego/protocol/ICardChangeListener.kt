/*
 * Callbacks for a card's changes and removal; handling a refresh is optional, since its default
 * body does nothing.
 */
package com.cytavel.library.lego.protocol

interface ICardChangeListener {
    fun onCardChanged(card: ICard, position: Int)
    fun onCardRemoved(card: ICard)
    fun onCardRefreshed(card: ICard) {}
}
