/*
 * Contract between the ID photo screen and its presenter. The presenter loads the certified name
 * and ID number, then checks and submits the two photo paths. The view shows the identity, the
 * success, and which side is invalid.
 */
package com.cytavel.userbundle.business.certificatephone.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** The ID card photos of a certified user. */
interface CertificatePhotoPresenter : BasePresenter {
    fun loadIdentityInfo()
    fun submitPhotos(frontPath: String, backPath: String)

    interface View : ErrorMessageView, LoadingView {
        fun showIdentityInfo(realName: String, personalId: String)
        fun showSubmitSuccess()
        fun showFrontPhotoInvalid()
        fun showBackPhotoInvalid()
    }
}
