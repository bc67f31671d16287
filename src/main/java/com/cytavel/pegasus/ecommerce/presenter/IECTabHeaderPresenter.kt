/*
 * Declares a presenter that loads a super brand activity for a tab header and tells its view of
 * success, with the data, or of failure.
 */
package com.cytavel.pegasus.ecommerce.presenter

import com.cytavel.pegasus.ecommerce.model.entity.ECSuperBrandActInfo

interface IECTabHeaderPresenter {

    fun loadLocalCityInfo()

    fun setSenseKey(senseKey: String)

    fun loadSuperBrandAct()

    fun detach()


    interface IView {

        fun onSuperBrandActLoadSuccess(data:ECSuperBrandActInfo)

        fun onSuperBrandActLoadFailed()
    }
}
