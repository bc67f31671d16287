package com.cytavel.magiccube.parser

import com.cytavel.magiccube.model.ResourceData

/**
 * Splits a card's resource data into plain values for custom views.
 */
object DataParser {

    /**
     * The values marked as scope (the current m-for item) only.
     */
    fun parseScope(data: HashMap<String, ResourceData>): HashMap<String, Any> {
        val result = HashMap<String, Any>()
        data.forEach { (key, res) -> if (res.isScope) res.value?.let { result[key] = it } }
        return result
    }

    /**
     * Every value, scope or not; null values are left out.
     */
    fun parseAll(data: HashMap<String, ResourceData>): HashMap<String, Any> {
        val result = HashMap<String, Any>()
        data.forEach { (key, res) -> res.value?.let { result[key] = it } }
        return result
    }
}
