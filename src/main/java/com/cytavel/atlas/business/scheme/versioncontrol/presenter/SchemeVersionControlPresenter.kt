package com.cytavel.atlas.business.scheme.versioncontrol.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** The update prompt shown when a link needs a newer app version. */
interface SchemeVersionControlPresenter : BasePresenter {

    fun updateVersion()

    interface View : ErrorMessageView {
        fun onUpdateComplete()

        fun finish()
    }
}
