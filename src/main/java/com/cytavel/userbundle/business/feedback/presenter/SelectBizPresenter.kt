/*
 * Contract for picking a business: the view asks for the list, and the presenter answers through
 * the View callbacks.
 */
package com.cytavel.userbundle.business.feedback.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.feedback.model.entity.BizEntity

/** The businesses a suggestion can be about. */
interface SelectBizPresenter : BasePresenter {
    /**
     * businessType is the business chosen so far, and the matching entry comes back with select
     * set.
     */
    fun loadBizList(businessType: Int)

    interface View : ErrorMessageView, LoadingView {
        fun showBizList(list: List<BizEntity>)
    }
}
