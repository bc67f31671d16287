/*
 * Walks the context wrappers up to the first ViewModelStoreOwner and asks its ViewModelProvider
 * for the field's type, so ad views on one screen share one instance. When there is no owner, each
 * call builds a new, unshared instance.
 */
package com.cytavel.ads.base.viewmodel.factory

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import java.lang.reflect.Field

/** Makes the view model an ad view's annotated field asks for, kept by the screen the view is on. */
object ViewModelFactory {

    @Suppress("UNCHECKED_CAST")
    fun createViewModel(view: View, field: Field): ViewModel {
        // Both paths build the type through a no-argument constructor, so the field's ViewModel
        // needs one.
        val type = field.type as Class<out ViewModel>
        val owner = findOwner(view.context)
            ?: return type.getDeclaredConstructor().newInstance()
        return ViewModelProvider(owner, ViewModelProvider.NewInstanceFactory()).get(type)
    }

    private fun findOwner(context: Context?): ViewModelStoreOwner? {
        var ctx = context
        while (ctx != null) {
            if (ctx is ViewModelStoreOwner) return ctx
            ctx = (ctx as? ContextWrapper)?.baseContext
        }
        return null
    }
}
