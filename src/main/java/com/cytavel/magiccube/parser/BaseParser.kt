package com.cytavel.magiccube.parser

import com.alibaba.fastjson.JSONObject
import java.lang.reflect.Field

/**
 * Builds a view model from its DSL json. Each parser registers the annotated fields of its model
 * (see scanProperty) in [propertyMap], keyed by json name.
 */
abstract class BaseParser {

    abstract fun parse(json: JSONObject): Any?

    /**
     * Copies each registered field from the json. A json key may also be written with dashes
     * ("m-if" fills mIf). Text fields take the value's text, Int fields a whole number; other
     * fields take the value as it is. Absent keys leave the field unchanged.
     */
    fun fillModel(model: Any, json: JSONObject, fields: Map<String, Field>) {
        json.forEach { (key, value) ->
            val field = fields[key] ?: fields[camelName(key)] ?: return@forEach
            if (value == null) return@forEach
            when (field.type) {
                String::class.java -> field.set(model, value.toString())
                Int::class.javaObjectType, Int::class.javaPrimitiveType -> {
                    val number = (value as? Number)?.toInt() ?: value.toString().trim().toIntOrNull()
                    if (number != null) field.set(model, number)
                }
                else -> if (field.type.isInstance(value)) field.set(model, value)
            }
        }
    }

    private fun camelName(key: String): String {
        val parts = key.split("-")
        return parts.first() + parts.drop(1).joinToString("") { it.replaceFirstChar { c -> c.uppercaseChar() } }
    }

    companion object {
        val propertyMap = HashMap<BaseParser, HashMap<String, Field>>()
    }
}
