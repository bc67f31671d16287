/*
 * Builds a RichTextModel from a JSON object by letting TextParser fill it with the property map
 * registered for this parser.
 */
package com.cytavel.magiccube.parser

import com.alibaba.fastjson.JSONObject
import com.cytavel.magiccube.model.contractmodel.RichTextModel
import com.cytavel.magiccube.model.scanProperty

object RichTextParser: BaseParser() {

    init {
        RichTextModel::class.scanProperty(this)
    }

    override fun parse(json: JSONObject): Any? {
        return parseRichText(json)
    }

    fun parseRichText(json: JSONObject): RichTextModel {
        val model = RichTextModel()
        try {
            // With no registered map the model comes back empty; any exception is printed and
            // swallowed, so a partly filled model can be returned.
            BaseParser.propertyMap[this]?.let { propertyFieldMap ->
                TextParser.fillModel(model, json, propertyFieldMap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return model
    }
}
