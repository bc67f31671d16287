/*
 * Contract between the real-name form and its presenter. The page passes its opening extras to
 * initData, then passes on the typed name and ID number or a request for manual certification. The
 * presenter drives the page through View.
 */
package com.cytavel.userbundle.business.autonym.system.presenter

import com.cytavel.bundlelibrary.business.presenter.common.CustomerAlertView
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** The real-name form: name and ID number checked by the system, with face escalation. */
interface AutonymPresenter : BasePresenter {

    /**
     * Called once from the activity's init, before any submit; the arguments mirror the intent
     * extras, with null for absent strings.
     */
    fun initData(openType: Int, isCertStatus: Boolean, callbackKey: String?, realName: String?, id: String?,
                 desUrl: String?, source: String?, showPlatformHint: Boolean?)

    /**
     * carNo is the ID number typed on the form, and it arrives already trimmed.
     */
    fun onAutonymSubmit(name: String?, carNo: String?)

    /** Hands over to manual (person) certification. */
    fun onPersonAutonym()

    interface View : ErrorMessageView, LoadingView, MessageView, CustomerAlertView {
        fun setFirstAutonym(first: Boolean)
        fun showOriginalInfo(realName: String?, id: String?)
        fun showOldCheckMode()
        fun closePage()
    }
}
