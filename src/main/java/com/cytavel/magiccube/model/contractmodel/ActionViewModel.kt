/*
 * Delegates the URL and HTTP validity checks to the optional click model, answering false when no
 * click is set.
 */
package com.cytavel.magiccube.model.contractmodel

class ActionViewModel {

    var click: ClickActionModel? = null

    fun hasValidClickUrl(): Boolean {
        return click?.hasValidClickUrl() ?: false
    }

    fun hasValidHttp(): Boolean {
        return click?.hasValidHttp() ?: false
    }
}
