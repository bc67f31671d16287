/*
 * Describes a text view with rich-text runs, a row limit and two font family strings, and is bound
 * to TextParser through its annotation. It can copy itself and resolve a typeface.
 */
package com.cytavel.magiccube.model.contractmodel

import android.content.Context
import android.graphics.Typeface

import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.parser.TextParser
import com.cytavel.magiccube.utils.TypefaceUtils

@TargetParser(targetClazz = TextParser::class)
class TextViewModel : BaseViewModel() {

    var text: ArrayList<RichTextModel> = arrayListOf()

    @StringProperty
    var maxRows: String? = null

    @StringProperty
    var fontFamily: String? = null

    @StringProperty
    var aFontFamily: String? = null

    /**
     * Builds a new model whose text list holds each run's cloneInstance result rather than sharing
     * this model's list.
     */
    fun cloneInstance(): TextViewModel {
        return TextViewModel().also { newModel ->
            newModel.maxRows = this.maxRows
            this.text.forEach {
                newModel.text.add(it.cloneInstance())
            }
            newModel.fontFamily = this.fontFamily
        }
    }

    // Prefers aFontFamily when it is not blank, otherwise falls back to fontFamily
    fun findTypeface(context: Context): Typeface? {
        return TypefaceUtils.createTypeface(context, aFontFamily.takeUnless { it.isNullOrBlank() }
                ?: fontFamily)
    }

}
