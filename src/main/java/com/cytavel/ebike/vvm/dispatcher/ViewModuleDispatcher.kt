/*
 * Process-wide registry of view models keyed by string, where the first registration for a key
 * wins.
 */
package com.cytavel.ebike.vvm.dispatcher

import android.util.Log
import com.cytavel.ebike.vvm.viewmodel.BaseViewModel
import java.util.HashMap

object ViewModuleDispatcher {
    private val viewModels: MutableMap<String?, BaseViewModel> = HashMap()

    @JvmStatic
    fun getViewModel(tag: String?): BaseViewModel? = viewModels[tag]

    @JvmStatic
    fun registerViewModel(key: String, model: BaseViewModel?) {
        // A null model is ignored, and a repeated key keeps the existing model and only logs an
        // error.
        if (model == null) {
            return
        }
        if (viewModels.containsKey(key)) {
            Log.e("ViewModel", "viewModel ${model.javaClass.canonicalName} already registered")
        } else {
            viewModels[key] = model
        }
    }

}
