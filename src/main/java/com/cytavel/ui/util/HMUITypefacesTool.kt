package com.cytavel.ui.util

import android.content.Context
import android.graphics.Typeface
import com.cytavel.ui.model.entity.TypefacesType

/**
 * Loads the typefaces of [TypefacesType] from the assets, once each. A typeface whose asset is
 * missing comes back as the default bold typeface.
 */
class HMUITypefacesTool {

    companion object {
        private val cache = HashMap<TypefacesType, Typeface>()

        @JvmStatic
        fun getTypeface(context: Context, type: TypefacesType): Typeface = synchronized(cache) {
            cache.getOrPut(type) {
                try {
                    Typeface.createFromAsset(context.applicationContext.assets, type.assetPath)
                } catch (e: RuntimeException) {
                    Typeface.DEFAULT_BOLD
                }
            }
        }

        @JvmStatic
        fun typeface(context: Context, type: TypefacesType): Typeface = getTypeface(context, type)
    }
}
