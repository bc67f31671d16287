package com.rentatix.sinan.engine

import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * What the survey engine needs from its host: the platform gateway, a client for template files,
 * where the templates live (base url + "<eventKey>/<quesId>.json") and how links are opened.
 */
class Config(
    val platformRetrofit: Retrofit,
    val okHttpClient: OkHttpClient,
    val templateBaseUrl: String,
    val snLinkStarter: SNLinkStarter
)
