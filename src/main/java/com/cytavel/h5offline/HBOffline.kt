package com.cytavel.h5offline

import android.content.Context
import com.cytavel.startup.TaskDispatcher
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** The offline module's shared HTTP client for pre-requests and ajax. */
object HBOffline {
    private val client by lazy {
        OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build()
    }

    @JvmStatic
    fun getOkHttpClient(): OkHttpClient = client
}

/** The application, once the app's start has set it up. */
object ContextHolder {
    @JvmStatic
    fun getContext(): Context? = TaskDispatcher.getApplication()
}
