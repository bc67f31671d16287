/*
 * Drives the certification status page through AutonymStatusService, launching one coroutine per
 * action. loadAutonymStatus fills in the identity and photo state, and onIdentityInfoClick asks
 * whether the identity may be changed. onCertificateTypeClick fetches the certificate types and
 * keeps them in certificates, which selectCertificate later indexes into. onPhoneInfoClick opens
 * the photo page with desUrl.
 */
package com.cytavel.userbundle.business.autonym.status.presenter

import android.content.Context
import android.os.Bundle
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.autonym.status.listener.OnCertificateListener
import com.cytavel.userbundle.business.autonym.status.model.api.AutonymModifyCheckRequest
import com.cytavel.userbundle.business.autonym.status.model.api.AutonymStatusRequest
import com.cytavel.userbundle.business.autonym.status.model.api.AutonymStatusService
import com.cytavel.userbundle.business.autonym.status.model.api.CertificateInfo
import com.cytavel.userbundle.business.autonym.status.model.api.CertificateListRequest
import com.cytavel.userbundle.business.autonym.status.model.api.SelectCertificateRequest
import com.cytavel.userbundle.business.certificatephone.CertificatePhotoActivity
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/** Loads the certification state; a certified user may change the identity (if allowed), upload ID photos, choose a certificate. */
class AutonymStatusPresenterImpl(
    context: Context,
    private val view: AutonymStatusPresenter.View,
    private val desUrl: String?
) : AbstractMustLoginPresenter(context, view), AutonymStatusPresenter {

    /**
     * Empty until a certificate list loads, so a selection made before that does nothing; only a
     * successful, non-empty list replaces it.
     */
    private var certificates: List<CertificateInfo> = emptyList()
    /**
     * A getter, so each access calls UserNetClient.create again instead of keeping one service.
     */
    private val service get() = UserNetClient.create(AutonymStatusService::class.java)

    override fun loadAutonymStatus() {
        view.showLoading()
        coroutine.launch {
            val response = service.getStatus(AutonymStatusRequest()).await(this@AutonymStatusPresenterImpl)
            // Loading is hidden and onPresenterIdle is called whether or not the call succeeds; on
            // failure the identity and photo views are left as they were.
            view.hideLoading()
            if (response.isSuccess) {
                val info = response.data
                // A missing name or ID is shown as an empty string, while tagInfo may stay null.
                view.showIdentityInfo(info?.realName.orEmpty(), info?.personalId.orEmpty(), info?.tagInfo)
                view.showPhoneUploadState(info?.photoUploaded == true)
            }
            view.onPresenterIdle()
        }
    }

    override fun onIdentityInfoClick() {
        coroutine.launch {
            val response = service.checkModify(AutonymModifyCheckRequest()).await()
            view.onCertCheckResult(response.isSuccess, response.code, response.msg)
        }
    }

    override fun onPhoneInfoClick() {
        CertificatePhotoActivity.launch(context, Bundle().apply { putString("desUrl", desUrl) })
    }

    override fun onCertificateTypeClick() {
        coroutine.launch {
            val response = service.getCertificates(CertificateListRequest()).await(this@AutonymStatusPresenterImpl)
            val list = response.data
            // A failed call or an empty list shows nothing and keeps the previously stored
            // certificates.
            if (response.isSuccess && !list.isNullOrEmpty()) {
                certificates = list
                view.showCertificateList(ArrayList(list))
            }
        }
    }

    override fun selectCertificate(index: Int, listener: OnCertificateListener) {
        // An index outside the stored list returns at once, with no request and no callback; for
        // example, index 3 of a two-item list.
        val certificate = certificates.getOrNull(index) ?: return
        coroutine.launch {
            val response = service.selectCertificate(SelectCertificateRequest(certificate.type)).await(this@AutonymStatusPresenterImpl)
            if (response.isSuccess) listener.onCertificateSelected()
        }
    }
}
