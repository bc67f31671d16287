/*
 * Loads a Typeface from app assets by name, returning null when none can be made.
 */
package com.cytavel.magiccube.utils

import android.content.Context
import android.graphics.Typeface

object TypefaceUtils {

    fun createTypeface(context: Context, fileName: String?): Typeface? {
        if (fileName.isNullOrBlank()) {
            return null
        }

        return try {
            // The name comes without extension: "title" opens the asset "title.ttf".
            Typeface.createFromAsset(context.assets, "$fileName.ttf")
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

}
