/*
 * Loads the signed-in user's certified name and ID number from the bound card info, and submits
 * the two ID photos. Submitting checks both paths, uploads both sides one after the other, and
 * marks each side that is missing or failed to upload. Only when both urls are present does it
 * post them in a plain certificate photo request. Work runs in the presenter's coroutine and is
 * awaited against this presenter.
 */
package com.cytavel.userbundle.business.certificatephone.presenter

import android.content.Context
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.account.model.api.GetAccountBindCardInfoRequest
import com.cytavel.userbundle.business.account.model.service.UserAccountService
import com.cytavel.userbundle.business.certificatephone.datasource.CertificatePhotoRequest
import com.cytavel.userbundle.business.certificatephone.datasource.CertificatePhotoService
import com.cytavel.userbundle.business.certificatephone.datasource.uploadIdPhoto
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/** Shows the certified identity; uploads both sides (a side missing or refused is marked) and hands them in. */
class CertificatePhotoPresenterImpl(context: Context, private val view: CertificatePhotoPresenter.View) :
    AbstractMustLoginPresenter(context, view), CertificatePhotoPresenter {

    override fun loadIdentityInfo() {
        coroutine.launch {
            // The guid comes from the local user database. A null name or idCard in the response
            // is shown as empty.
            val guid = DBAccessor.getInstance().getUserAccessor().getUserGuid()
            val response = UserNetClient.create(UserAccountService::class.java)
                .getBindingCardAccountInfo(GetAccountBindCardInfoRequest(guid)).await(this@CertificatePhotoPresenterImpl)
            if (response.isSuccess) {
                view.showIdentityInfo(response.data?.name.orEmpty(), response.data?.idCard.orEmpty())
            }
        }
    }

    override fun submitPhotos(frontPath: String, backPath: String) {
        // Both sides are checked before returning, so an empty front and an empty back are marked
        // at once.
        if (frontPath.isEmpty()) view.showFrontPhotoInvalid()
        if (backPath.isEmpty()) view.showBackPhotoInvalid()
        if (frontPath.isEmpty() || backPath.isEmpty()) return
        view.showLoading()
        coroutine.launch {
            val frontUrl = uploadIdPhoto(frontPath)
            val backUrl = uploadIdPhoto(backPath)
            // Each failed upload is marked on its own side, and loading is hidden before
            // returning.
            if (frontUrl == null) view.showFrontPhotoInvalid()
            if (backUrl == null) view.showBackPhotoInvalid()
            if (frontUrl == null || backUrl == null) {
                view.hideLoading()
                return@launch
            }
            val response = UserNetClient.create(CertificatePhotoService::class.java)
                .submit(CertificatePhotoRequest(frontUrl, backUrl)).await(this@CertificatePhotoPresenterImpl)
            view.hideLoading()
            // A failed submit only hides the loading here.
            if (response.isSuccess) view.showSubmitSuccess()
        }
    }
}
