/*
 * Holds one styled run of text, filled from the run's json object, with every value kept as text.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.property.StringProperty

/**
 * One run of a text node.
 */
class RichTextModel {
    @StringProperty var content: String? = null
    @StringProperty var color: String? = null
    @StringProperty var fontSize: String? = null
    @StringProperty var fontWeight: String? = null

    /**
     * Copies all four fields into a new, separate run.
     */
    fun cloneInstance(): RichTextModel = RichTextModel().also {
        it.content = content
        it.color = color
        it.fontSize = fontSize
        it.fontWeight = fontWeight
    }
}
