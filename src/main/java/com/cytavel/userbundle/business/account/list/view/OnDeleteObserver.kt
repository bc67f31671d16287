package com.cytavel.userbundle.business.account.list.view

import com.cytavel.networking.http.core.callback.ApiObserver
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.account.list.adapter.UserBindAccountListAdapter
import com.cytavel.userbundle.business.account.model.entity.UserPayAccountInfoBean

/**
 * The answer to unbinding [item] (row [position]): on success the row goes and the list's listener
 * hears which one, with the row now first (the deleted one when none is left); a failure is shown.
 */
internal class OnDeleteObserver(
    private val position: Int,
    private val adapter: UserBindAccountListAdapter,
    private val listView: UserBindAccountListView,
    private val item: UserPayAccountInfoBean
) : ApiObserver<Any>() {

    override fun onApiSuccess(data: Any?) {
        adapter.remove(position)
        listView.mAccountSelectListener?.onItemDeleteClick(item, adapter.data.firstOrNull() ?: item)
    }

    override fun onApiFailed(code: Int, msg: String?) {
        HMUIToast.toast(listView.context, msg)
    }
}
