/*
 * Runs the card exchange. startExchange shows a dialog with a text field, and its confirm button
 * passes the trimmed input to exchange. exchange refuses an empty code locally. Otherwise it posts
 * the code in the presenter's coroutine and, on success, shows a message and notifies the
 * callback.
 */
package com.cytavel.userbundle.business.exchange.presenter

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.exchange.model.ExchangeCardRequest
import com.cytavel.userbundle.business.exchange.model.ExchangeCardService
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/**
 * Asks for the exchange code in a dialog and redeems it; a blank code is refused before any call.
 */
class ExchangeCardPresenterImpl(
    context: Context,
    private val callback: ExchangeCardPresenter.ExchangeCardPresenterCallback?,
    private val view: ExchangeCardPresenter.View
) : AbstractMustLoginPresenter(context, view), ExchangeCardPresenter {

    override fun startExchange() {
        val input = EditText(context).apply { setHint(R.string.user_exchange_card_hint) }
        AlertDialog.Builder(context)
            .setTitle(R.string.user_exchange_card_title)
            .setView(input)
            .setNegativeButton(R.string.my_red_packet_cancle, null)
            .setPositiveButton(R.string.my_red_packet_sure) { _, _ -> exchange(input.text.toString().trim()) }
            .show()
    }

    fun exchange(code: String) {
        // From the dialog, input of only spaces trims to empty and is refused here, with the hint
        // text shown as the error.
        if (code.isEmpty()) {
            view.showError(getString(R.string.user_exchange_card_hint))
            return
        }
        coroutine.launch {
            val response = UserNetClient.create(ExchangeCardService::class.java)
                .exchange(ExchangeCardRequest(code)).await(this@ExchangeCardPresenterImpl)
            if (response.isSuccess) {
                // The server's text is preferred; with null data the stock success string shows
                // instead. The callback runs only after a success.
                view.showMessage(response.data ?: getString(R.string.user_exchange_card_success))
                callback?.onExchangeSuccess()
            }
        }
    }
}
