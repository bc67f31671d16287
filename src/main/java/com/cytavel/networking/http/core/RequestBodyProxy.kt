package com.cytavel.networking.http.core

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * The JSON body of a gateway call. It keeps the request's content and credentials apart, so an
 * interceptor can read the content and send a changed copy.
 */
class RequestBodyProxy(
    val provider: NetworkingProvider?,
    val mediaType: MediaType?,
    val token: String?,
    val version: String?,
    val systemCode: String?,
    val content: String,
    val requestId: String?,
    val isEncrypted: Boolean
) : RequestBody() {
    private val bytes = content.toByteArray(Charsets.UTF_8)

    override fun contentType(): MediaType? = mediaType

    override fun contentLength(): Long = bytes.size.toLong()

    override fun writeTo(sink: BufferedSink) {
        sink.write(bytes)
    }
}
