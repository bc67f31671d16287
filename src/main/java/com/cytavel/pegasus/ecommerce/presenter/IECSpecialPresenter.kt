/*
 * Declares a presenter that loads a brand venue list in pages. Its view learns of failure, an
 * empty result or data, each flagged by whether the load was a refresh.
 */
package com.cytavel.pegasus.ecommerce.presenter

import com.cytavel.pegasus.ecommerce.model.entity.ECBrandActEntity

interface IECSpecialPresenter {


    interface IView {
        fun onLoadVenueFailed(isRefresh: Boolean)

        fun onLoadVenueNoData(isRefresh: Boolean)

        fun onLoadVenueSuccess(isRefresh: Boolean, data: List<ECBrandActEntity>)

    }

    fun loadLocalCity()
    fun setSenseKey(senseKey: String)
    fun refresh()
    fun loadMore()
    fun onDestroy()
}
