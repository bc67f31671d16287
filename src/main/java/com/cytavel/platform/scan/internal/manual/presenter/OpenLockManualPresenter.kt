package com.cytavel.platform.scan.internal.manual.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.cytavel.bundlelibrary.business.presenter.common.BaseView
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** The manual code entry of the scan flow: the code typed in, checked, then handed back. */
interface OpenLockManualPresenter : BasePresenter {
    fun setScanId(scanId: String?)
    fun setInstantResult(instantResult: Boolean)
    fun onInputChanged()
    fun checkCode(code: String)
    fun openLock(scanId: String?)

    interface View : BaseView, ErrorMessageView {
        fun getContext(): Context
        fun getActivity(): Activity
        fun finishWithResult(bundle: Bundle?)
        fun onTimeout()
        fun onCodeInputError()
        /** 1 typing, 2 code accepted: confirm to open, 21 this vehicle takes no typed code. */
        fun updateInputMode(mode: Int)
        fun refreshInputState()
    }
}
