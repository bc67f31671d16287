/*
 * Declares a page-data request answered through a callback: onSuccess with the module list, or
 * onError with a code and message.
 */
package com.cytavel.library.lego.engine.service

import com.cytavel.library.lego.api.model.ModuleEntity

/**
 * Loads a page's module list.
 */
interface IDataProvider {
    fun requestData(param: RequestParam?, callback: DataCallback)

    fun release()

    interface DataCallback {
        fun onSuccess(modules: MutableList<ModuleEntity>)
        fun onError(errorCode: Int, errorMsg: String?)
    }
}
