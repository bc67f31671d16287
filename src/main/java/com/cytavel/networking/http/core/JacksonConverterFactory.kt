/*
 * Supplies Retrofit's body converters from one shared ObjectMapper; Fetch registers it with its
 * own mapper and provider. Only a BaseApiModel body passes its token, version and system code to
 * the RequestBodyProxy.
 */
package com.cytavel.networking.http.core

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.codehaus.jackson.map.ObjectMapper
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import java.util.UUID

/**
 * Jackson 1 bodies for the gateway: a request is written as one JSON object in a
 * [RequestBodyProxy], an answer is read into the return type the service names.
 */
class JacksonConverterFactory(
    private val mapper: ObjectMapper,
    private val provider: NetworkingProvider?
) : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> = Converter<Any, RequestBody> { value ->
        val model = value as? BaseApiModel
        RequestBodyProxy(
            provider, JSON, model?.token, model?.version, model?.systemCode,
            mapper.writeValueAsString(value), UUID.randomUUID().toString(), false
        )
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // The Jackson type is built once per service method; the converter then only reads, and
        // use closes the body even when parsing throws.
        val javaType = mapper.typeFactory.constructType(type)
        return Converter<ResponseBody, Any> { body -> body.use { mapper.readValue<Any>(it.charStream(), javaType) } }
    }

    companion object {
        /**
         * MediaType.parse gives null for a string it cannot parse, hence the nullable type.
         */
        val JSON: MediaType? = MediaType.parse("application/json; charset=UTF-8")
    }
}
