/*
 * Adds the current ServerFingerprint.helloToken as a "hello_token" request header when one exists,
 * and otherwise passes the request through unchanged.
 */
package com.cytavel.atlas.net

import com.cytavel.devicefingerprint.ServerFingerprint
import okhttp3.Interceptor
import okhttp3.Response

class HelloTokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The token is read again for every request, so a token that becomes available later
        // applies to the calls that follow.
        val finalRequest = ServerFingerprint.helloToken?.let {
            //如果获取到了
            val requestBuilder = chain.request().newBuilder()
            requestBuilder.header(HELLO_TOKEN_HEADER, it)
            requestBuilder.build()
        } ?: chain.request()
        return chain.proceed(finalRequest)
    }

    companion object {
        const val HELLO_TOKEN_HEADER = "hello_token"
    }
}
