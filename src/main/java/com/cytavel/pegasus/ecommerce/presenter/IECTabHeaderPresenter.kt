package com.cytavel.pegasus.ecommerce.presenter

import com.cytavel.pegasus.ecommerce.model.entity.ECSuperBrandActInfo

interface IECTabHeaderPresenter {

    fun start()

    fun select(value:String)

    fun refresh()

    fun stop()


    /**
     * Super brand activity loading reports either the loaded info or a bare failure.
     */
    interface IView {

        fun onSuperBrandActLoadSuccess(data:ECSuperBrandActInfo)

        fun onSuperBrandActLoadFailed()
    }
}
