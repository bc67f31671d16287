package com.cytavel.library.lego.protocol

/**
 * Asks the page's data provider for one card's data again.
 */
interface IRequestCommand {
    fun requestData(card: ICard)
}
