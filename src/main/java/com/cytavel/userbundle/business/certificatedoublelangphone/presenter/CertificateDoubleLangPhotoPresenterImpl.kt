/*
 * Runs the bilingual ID card flow in two calls. doCheckSihCertifyState uploads both sides and
 * submits their urls with check set, and the view shows what the server read.
 * submitCertificatePhoto then sends the urls from that result again without check to hand them in.
 * Both calls run in the presenter's coroutine with the view's loading shown. A failed response
 * only hides the loading here.
 */
package com.cytavel.userbundle.business.certificatedoublelangphone.presenter

import android.content.Context
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.certificatephone.datasource.CertificatePhotoRequest
import com.cytavel.userbundle.business.certificatephone.datasource.CertificatePhotoService
import com.cytavel.userbundle.business.certificatephone.datasource.UserCertificatePhotoIdResult
import com.cytavel.userbundle.business.certificatephone.datasource.uploadIdPhoto
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/** Uploads both sides, lets the server read them (shown for the user to confirm), then hands in what it read. */
class CertificateDoubleLangPhotoPresenterImpl(context: Context, private val view: CertificateDoubleLangPhotoPresenter.View) :
    AbstractMustLoginPresenter(context, view), CertificateDoubleLangPhotoPresenter {

    /**
     * A getter, so each use creates the service through UserNetClient anew.
     */
    private val service get() = UserNetClient.create(CertificatePhotoService::class.java)

    override fun doCheckSihCertifyState(frontPath: String, backPath: String) {
        // An empty path for either side stops the call before any upload.
        if (frontPath.isEmpty() || backPath.isEmpty()) {
            view.onEmptyStep()
            return
        }
        view.showLoading()
        coroutine.launch {
            // The uploads run one after the other, and the back is uploaded even when the front
            // upload failed.
            val frontUrl = uploadIdPhoto(frontPath)
            val backUrl = uploadIdPhoto(backPath)
            // A failed upload is reported as an empty step, the same as a missing photo.
            if (frontUrl == null || backUrl == null) {
                view.hideLoading()
                view.onEmptyStep()
                return@launch
            }
            val response = service.submit(CertificatePhotoRequest(frontUrl, backUrl, bilingual = true, check = true))
                .await(this@CertificateDoubleLangPhotoPresenterImpl)
            view.hideLoading()
            if (response.isSuccess) view.showSuccessPage(response.data)
        }
    }

    override fun submitCertificatePhoto(data: UserCertificatePhotoIdResult?) {
        view.showLoading()
        coroutine.launch {
            // data may be null, in which case both urls are sent as null.
            val response = service.submit(CertificatePhotoRequest(data?.frontUrl, data?.backUrl, bilingual = true))
                .await(this@CertificateDoubleLangPhotoPresenterImpl)
            view.hideLoading()
            if (response.isSuccess) view.submitPhotoSuccess()
        }
    }
}
