/*
 * Presenter for the order pages container. Construction starts a one-time config fetch, which
 * stores the help and invoice URLs, shows each entry only when its URL is non-empty, and either
 * shows the tabs or reports empty. Every onResume fetches the arrears again. The click handlers
 * read the stored URLs, so a tap before the config arrives opens nothing.
 */
package com.cytavel.userbundle.business.orderlist.presenter

import android.content.Context
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.orderlist.datasource.OrderListService
import com.cytavel.userbundle.business.orderlist.model.OrderArrearsRequest
import com.cytavel.userbundle.business.orderlist.model.OrderPagesConfigRequest
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/**
 * Loads the tabs and the help and invoice pages once; the arrears notice is asked for on every
 * resume and shown while the balance is below zero.
 */
class OrderPagesPresenterImpl(context: Context, private val view: OrderPagesPresenter.View) :
    AbstractMustLoginPresenter(context, view), OrderPagesPresenter {

    /**
     * Both stay null until the config load succeeds; a failed load leaves the entries and tabs
     * untouched.
     */
    private var helpUrl: String? = null
    private var invoiceUrl: String? = null

    init {
        coroutine.launch {
            val response = UserNetClient.create(OrderListService::class.java)
                .fetchPagesConfig(OrderPagesConfigRequest()).await(this@OrderPagesPresenterImpl)
            if (isDestroy() || !response.isSuccess) return@launch
            val config = response.data
            helpUrl = config?.helpUrl
            invoiceUrl = config?.invoiceUrl
            view.showHelpEntry(!helpUrl.isNullOrEmpty())
            view.showInvoiceEntry(!invoiceUrl.isNullOrEmpty())
            val tabs = config?.tabs.orEmpty()
            // A missing or empty tab list goes to onEmpty instead of showTabs.
            if (tabs.isEmpty()) view.onEmpty() else view.showTabs(tabs)
        }
    }

    override fun onResume() {
        super.onResume()
        coroutine.launch {
            val response = UserNetClient.create(OrderListService::class.java)
                .fetchArrears(OrderArrearsRequest()).await(this@OrderPagesPresenterImpl)
            // A failed arrears call leaves the notice in whatever state it already had.
            if (isDestroy() || !response.isSuccess) return@launch
            // Example: a payableAmount of -12.5 shows the notice with -12.5, while 0 or a missing
            // amount hides it.
            val amount = response.data?.payableAmount ?: 0.0
            view.showBalanceNotice(amount < 0, amount)
        }
    }

    override fun onHelpClick() = open(helpUrl)

    override fun onInvoiceClick() = open(invoiceUrl)

    /**
     * Null or empty URLs are ignored, so the entry does nothing.
     */
    private fun open(url: String?) {
        if (!url.isNullOrEmpty()) WebStarter.with(context).setUrl(url).start()
    }
}
