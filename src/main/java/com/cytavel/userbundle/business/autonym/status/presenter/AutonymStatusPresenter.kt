/*
 * Contract between the certification status page and its presenter. The page passes on loads,
 * clicks and a chosen certificate index, and the presenter answers through View with the identity,
 * the photo upload state, the certificate list and the result of the modify check.
 */
package com.cytavel.userbundle.business.autonym.status.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.autonym.status.listener.OnCertificateListener
import com.cytavel.userbundle.business.autonym.status.model.api.CertificateInfo

/** The certification page: identity, ID photos and certificate type. */
interface AutonymStatusPresenter : BasePresenter {
    fun loadAutonymStatus()
    fun onIdentityInfoClick()
    fun onPhoneInfoClick()
    fun onCertificateTypeClick()
    /**
     * index counts into the list last given to showCertificateList, and the listener is called
     * only when the server accepts the choice.
     */
    fun selectCertificate(index: Int, listener: OnCertificateListener)

    interface View : ErrorMessageView, LoadingView {
        fun onPresenterIdle()
        fun showIdentityInfo(realName: String, personalId: String, tagInfo: String?)
        fun showCertificateList(resp: ArrayList<CertificateInfo>)
        fun showPhoneUploadState(isSuccess: Boolean)
        // apiErrorCode and errorMessage come straight from the check response, and they are passed
        // even when success is true.
        fun onCertCheckResult(success: Boolean, apiErrorCode: Int?, errorMessage: String?)
    }
}
