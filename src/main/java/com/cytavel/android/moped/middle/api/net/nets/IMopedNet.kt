package com.cytavel.android.moped.middle.api.net.nets

import android.content.Context

/** The moped network: set up once, then hands out Retrofit services. */
interface IMopedNet {
    fun init(context: Context, netProvider: MopedNetProvider)

    fun <T> getService(serviceClass: Class<T>): T
}
