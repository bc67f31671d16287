package com.cytavel.platform.scan.internal.autoscan.presenter

import android.content.Context
import android.os.Bundle
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.platform.scan.kernal.intes.IAutoScanView

/** The scan page's unlock: a code for the business that started the scan, handed back to it. */
interface OpenLockPresenter : BasePresenter {
    fun openLock(code: String, type: String, instantResult: Boolean, scanId: String?)

    interface View : IAutoScanView, ErrorMessageView {
        fun showLabelText()
        fun clearLabelText()
        fun onScanReset()
    }
}

/**
 * The result bundle carries "code", "type", "scan_id" and "isInstantResult"; with no code there is nothing to
 * hand back and scanning goes on.
 */
class OpenLockPresenterImpl(context: Context, private val view: OpenLockPresenter.View) :
    AbstractPresenter(context, view), OpenLockPresenter {

    override fun openLock(code: String, type: String, instantResult: Boolean, scanId: String?) {
        if (code.isBlank()) {
            view.onScanReset()
            view.onSessionEnd()
            return
        }
        view.clearLabelText()
        view.finishWithResult(Bundle().apply {
            putString("code", code.trim())
            putString("type", type)
            putString("scan_id", scanId)
            putBoolean("isInstantResult", instantResult)
        })
    }
}
