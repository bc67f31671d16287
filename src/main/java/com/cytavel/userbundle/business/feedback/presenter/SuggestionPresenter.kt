/*
 * Contract for the suggestion screen: the presenter tracks the chosen business, its tags and the
 * text. It drives the view to show the name, tags and images, open the business picker or close.
 */
package com.cytavel.userbundle.business.feedback.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** A suggestion about one business: its tags, text and images. */
interface SuggestionPresenter : BasePresenter {
    fun onSwitchBusiness()
    fun onBusinessSelected(businessType: Int, name: String, list: ArrayList<String>?)
    /**
     * Takes the same parts as onBusinessSelected, plus the content typed earlier.
     */
    fun restoreBusiness(businessType: Int, businessName: String, list: ArrayList<String>?, content: String?)
    fun commitSuggestion(input: String, imageUrls: List<String>?)
    fun onTagChecked(tag: String, isSelected: Boolean)

    interface View : ErrorMessageView, LoadingView, MessageView {
        fun finishAll()
        fun addImage(imagePath: String)
        fun startSelectBusiness(businessType: Int)
        fun showBusinessName(name: String)
        fun showLabels(labels: MutableList<String>)
    }
}
