package com.alnovel.business.driverauth.handle

import com.alnovel.business.driverauth.model.OcrActionModel
import com.alnovel.business.hybrid.model.OcrParseParam

/** The documents of one OCR request, in the order of its uploadTypes, and which one is current. */
class OcrActionManager {
    private val actions = ArrayList<OcrActionModel>()
    private var index = -1

    fun initActions(param: OcrParseParam?) {
        actions.clear()
        index = -1
        param?.uploadTypes?.mapNotNullTo(actions) { type -> type.toIntOrNull()?.let { OcrActionModel(it, param.bizScene) } }
    }

    /** The next document, or null after the last. */
    fun nextAction(): OcrActionModel? {
        if (index < actions.size) index++
        return actions.getOrNull(index)
    }

    /** The document before [current] (going back), which becomes the current one; null on the first. */
    fun adjacentAction(current: OcrActionModel?): OcrActionModel? {
        val i = actions.indexOf(current)
        if (i <= 0) return null
        index = i - 1
        return actions[index]
    }

    fun saveAction(model: OcrActionModel) {
        val i = actions.indexOf(model)
        if (i >= 0) actions[i] = model
    }

    fun actionModels(): List<OcrActionModel>? = actions
}
