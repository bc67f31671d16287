/*
 * Defines the contract between an e-commerce home list screen and its presenter. The presenter is
 * given a context through init, then drives loading, refresh, paging and keyword search, and
 * pushes lists, errors and end-of-data back through the nested View.
 */
package com.cytavel.pegasus.ecommerce.presenter

import android.content.Context
import com.cytavel.pegasus.ecommerce.model.entity.ECommerceEntity

interface ECommerceHomeListPresenter {
    fun loadMore()
    fun refresh()
    fun init(context: Context)
    fun setLoading(isLoading: Boolean)
    fun search(key: String)

    interface  View {
        fun refreshAll()//全部刷新
        fun showNetList(entityList: MutableList<ECommerceEntity>?)
        fun addMoreList(entityList: MutableList<ECommerceEntity>?)
        fun hideAll()//隐藏全部页面
        fun onServerError(msg: String?)
        fun noMoreData()
    }

}
