/*
 * Fills the registered fields from the json first, then turns "text" into runs.
 */
package com.cytavel.magiccube.parser

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.cytavel.magiccube.model.contractmodel.RichTextModel
import com.cytavel.magiccube.model.contractmodel.TextViewModel
import com.cytavel.magiccube.model.scanProperty

/**
 * Builds a text node. "text" is either one plain string or a list of runs.
 */
object TextParser : BaseParser() {

    /**
     * Runs once, on first use, so parse finds TextViewModel's fields in propertyMap.
     */
    init {
        TextViewModel::class.scanProperty(this)
    }

    override fun parse(json: JSONObject): Any? {
        val model = TextViewModel()
        propertyMap[this]?.let { fillModel(model, json, it) }
        // If "text" is missing or null, the model gets no runs. Any other value becomes one run,
        // so 12 gives content "12".
        when (val text = json["text"]) {
            is JSONArray -> text.forEach { run ->
                if (run is JSONObject) model.text.add(RichTextParser.parseRichText(run))
            }
            null -> Unit
            else -> model.text.add(RichTextModel().apply { content = text.toString() })
        }
        return model
    }
}
