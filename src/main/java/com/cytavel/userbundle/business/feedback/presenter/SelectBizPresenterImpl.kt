/*
 * Fetches the business list on the presenter's coroutine each time loadBizList is called, with
 * loading shown around the request. It then marks the entry whose type equals the requested one
 * and hands the whole list to the view.
 */
package com.cytavel.userbundle.business.feedback.presenter

import android.content.Context
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.networking.http.core.KotlinExtensions
import com.cytavel.userbundle.business.feedback.model.FeedBackService
import com.cytavel.userbundle.business.feedback.model.api.GetBusinessList
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/** Loads the businesses, the one of [loadBizList]'s type marked as picked. */
class SelectBizPresenterImpl(context: Context, private val view: SelectBizPresenter.View) :
    AbstractPresenter(context, view), SelectBizPresenter {

    override fun loadBizList(businessType: Int) {
        coroutine.launch {
            view.showLoading()
            val result = KotlinExtensions.await(
                UserNetClient.create(FeedBackService::class.java).getBusinessList(GetBusinessList()), this@SelectBizPresenterImpl)
            view.hideLoading()
            // Without success, showBizList is not called. A null data becomes an empty list. If
            // several entries share the requested type, all of them are marked.
            if (result.isSuccess) {
                val list = result.data.orEmpty()
                list.forEach { it.select = it.type == businessType }
                view.showBizList(list)
            }
        }
    }
}
