/*
 * The rights detail page's contract and its presenter, which passes along the rights that came
 * with the opening intent.
 */
package com.cytavel.userbundle.business.vip.refactory.rightdetail.presenter

import android.app.Activity
import android.content.Context
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.PropertyEntity

interface RightDetailPresenter : BasePresenter {
    fun loadData()

    interface View : ErrorMessageView {
        fun setData(list: MutableList<PropertyEntity>?, position: Int, levelGuid: String)
        fun onRetry()
    }
}

/** The rights come with the page: extras "list", "index" (the one tapped) and "levelGuid". */
class RightDetailPresenterImp(context: Context, private val view: RightDetailPresenter.View) :
    AbstractPresenter(context, view), RightDetailPresenter {
    override fun loadData() {
        // The context must be the Activity whose intent carries the extras, or the cast throws.
        // With no extras at all, setData is never called.
        val extras = (context as Activity).intent.extras ?: return
        // A missing list arrives as null, a missing index as 0 and a missing levelGuid as an empty
        // string.
        view.setData(extras.getParcelableArrayList("list"), extras.getInt("index"), extras.getString("levelGuid").orEmpty())
    }
}
