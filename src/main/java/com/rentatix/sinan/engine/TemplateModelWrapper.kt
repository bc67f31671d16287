package com.rentatix.sinan.engine

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * A template file: a JSON object naming its "templateType", whose other fields are the template's bean.
 */
class TemplateModelWrapper(val compassData: String) {

    private var json: JsonObject? = null

    /** Read from the template, which is parsed on first need. */
    var templateType: String = ""
        @Throws(SNException::class)
        get() {
            if (json == null) parse()
            return field
        }
        private set

    @Throws(SNException::class)
    fun parse() {
        val parsed = try {
            JsonParser.parseString(compassData)
        } catch (e: Exception) {
            null
        }
        val jsonObject = parsed?.takeIf { it.isJsonObject }?.asJsonObject ?: throw SNException(-3, "服务端返回数据错误")
        json = jsonObject
        templateType = jsonObject.get("templateType")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    }

    @Throws(SNException::class)
    fun <T> getBean(clazz: Class<T>): T {
        if (json == null) parse()
        return Gson().fromJson(json, clazz) ?: throw SNException(-3, "服务端返回数据错误")
    }
}
