package com.cytavel.platform.scan.internal.manual.presenter

import android.content.Context
import android.os.Bundle
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter

/**
 * A full code is letters and digits only. Accepted, it is handed back at once when the caller asked
 * for an instant result, otherwise after the user confirms (openLock); the result bundle carries
 * "code" and "scan_id".
 */
open class OpenLockManualPresenterImpl(context: Context, private val view: OpenLockManualPresenter.View) :
    AbstractPresenter(context, view), OpenLockManualPresenter {

    private var scanId: String? = null
    private var instantResult = false
    private var code: String? = null

    override fun setScanId(scanId: String?) {
        this.scanId = scanId
    }

    override fun setInstantResult(instantResult: Boolean) {
        this.instantResult = instantResult
    }

    override fun onInputChanged() {
        code = null
        view.updateInputMode(1)
    }

    override fun checkCode(code: String) {
        if (code.isEmpty() || !code.all { it.isLetterOrDigit() }) {
            this.code = null
            view.onCodeInputError()
            return
        }
        this.code = code
        if (instantResult) openLock(scanId) else view.updateInputMode(2)
    }

    override fun openLock(scanId: String?) {
        val code = code ?: return view.onCodeInputError()
        view.finishWithResult(Bundle().apply {
            putString("code", code)
            putString("scan_id", scanId ?: this@OpenLockManualPresenterImpl.scanId)
        })
    }
}
