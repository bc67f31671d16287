package com.cytavel.networking.http.core

import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.codehaus.jackson.map.DeserializationConfig
import org.codehaus.jackson.map.ObjectMapper
import org.codehaus.jackson.map.SerializationConfig
import org.codehaus.jackson.map.annotate.JsonSerialize
import retrofit2.GatewayPaths
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.support.MustLogin
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Builds gateway clients: Retrofit over OkHttp with Jackson 1 bodies, Call and RxJava 2 return
 * types, and the base url read from a [NetworkingProvider] on every call.
 */
object Fetch {
    /** Stands for the provider's url in the urls Retrofit builds; never contacted. */
    internal const val BASE_PLACEHOLDER = "http://gateway.invalid/"
    private const val DEFAULT_TIMEOUT_SECONDS = 15L

    internal val mapper: ObjectMapper = ObjectMapper()
        .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false)
        .setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL)

    private val client by lazy { OkHttpClient() }

    @JvmStatic
    @JvmOverloads
    fun createRetrofit(provider: NetworkingProvider, interceptors: List<Interceptor> = emptyList()): Retrofit =
        createRetrofitWithTimeouts(provider, DEFAULT_TIMEOUT_SECONDS, DEFAULT_TIMEOUT_SECONDS, interceptors)

    /** Timeouts are in seconds; [interceptors] see each call before it goes to the provider's url. */
    @JvmStatic
    @JvmOverloads
    fun createRetrofitWithTimeouts(
        provider: NetworkingProvider, connectTimeout: Long, readTimeout: Long, interceptors: List<Interceptor> = emptyList()
    ): Retrofit {
        val okHttp = client.newBuilder()
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .apply { interceptors.forEach { addInterceptor(it) } }
            .addInterceptor(GatewayInterceptor(provider))
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_PLACEHOLDER)
            .client(okHttp)
            .addConverterFactory(JacksonConverterFactory(mapper, provider))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
        return GatewayPaths.allowEmptyPaths(retrofit)
    }
}

/**
 * Answers a [MustLogin] call itself with a token error while no one is signed in, and sends every
 * other call to the provider's current url.
 */
internal class GatewayInterceptor(private val provider: NetworkingProvider) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val method = request.tag(Invocation::class.java)?.method()
        if (method?.isAnnotationPresent(MustLogin::class.java) == true && FetchProxy.config.authInfo.token.isNullOrEmpty()) {
            val answer = Fetch.mapper.writeValueAsString(HiResponse(HiResponse.CODE_TOKEN_INVALID, "not signed in", null))
            return Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(JacksonConverterFactory.JSON, answer)).build()
        }
        val url = request.url().toString()
        if (!url.startsWith(Fetch.BASE_PLACEHOLDER)) return chain.proceed(request)
        val target = HttpUrl.parse(provider.url())?.resolve(url.removePrefix(Fetch.BASE_PLACEHOLDER))
        if (target == null) {
            provider.onTestFailed()
            throw IOException("no gateway url for ${request.url()}")
        }
        return chain.proceed(request.newBuilder().url(target).build())
    }
}
