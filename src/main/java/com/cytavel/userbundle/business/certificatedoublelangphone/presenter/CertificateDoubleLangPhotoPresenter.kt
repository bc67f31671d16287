package com.cytavel.userbundle.business.certificatedoublelangphone.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.certificatephone.datasource.UserCertificatePhotoIdResult

/** A bilingual ID card: both sides checked by the server, then handed in. */
interface CertificateDoubleLangPhotoPresenter : BasePresenter {
    fun doCheckSihCertifyState(frontPath: String, backPath: String)
    fun submitCertificatePhoto(data: UserCertificatePhotoIdResult?)

    interface View : ErrorMessageView, LoadingView {
        /** A side has no photo yet. */
        fun onEmptyStep()
        fun showSuccessPage(data: UserCertificatePhotoIdResult?)
        fun submitPhotoSuccess()
    }
}
