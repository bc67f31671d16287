/*
 * Adds text-specific values to the base parameters: the row limit, then color, content, font size
 * and weight for each text segment in order.
 */
package com.cytavel.magiccube.v2.template

import com.cytavel.magiccube.model.contractmodel.TextViewModel

class TextTemplate(private val text: TextViewModel): Template(text) {
    override fun collectParams() {
        super.collectParams()
        addParam(text.maxRows)
        text.text.forEach {
           addParam(it.color)
           addParam(it.content)
           addParam(it.fontSize)
           addParam(it.fontWeight)
        }
    }
}
