package com.cytavel.library.lego.core

/**
 * The keys of a module's data other than its items (titles, links and the like).
 */
class ModuleExtraAttribute {
    private var attributes: HashMap<Any?, Any?>? = null

    fun setExtraData(data: Map<*, *>?) {
        attributes = data?.let { HashMap<Any?, Any?>(it) }
    }

    fun getAttributes(): Map<Any?, Any?>? = attributes
}
