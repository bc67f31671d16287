/*
 * Hands out Retrofit service implementations for IMopedNet, all built from the Retrofit instance
 * FetchManager keeps for the EBIKE business type; init does nothing, so getService needs no prior
 * setup.
 */
package com.cytavel.android.moped.middle.api.net.fetch

import android.content.Context

import com.cytavel.android.moped.middle.api.net.nets.IMopedNet
import com.cytavel.android.moped.middle.api.net.nets.MopedNetProvider
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum

import retrofit2.Retrofit

/**
 * 这个项目中用的网络
 */
object FetchWasp : IMopedNet  {

    /**
     * Resolved on the first getService call rather than when the object is loaded, then reused for
     * every later call.
     */
    private val retrofitLazy: Lazy<Retrofit> = lazy { FetchManager.getInstance().getRetrofit(BizTypeEnum.EBIKE.bizType) }

    private val retrofit: Retrofit get() = retrofitLazy.value


    /**
     * 初始化网络
     * 不需要自己去request网络框架，只需要调用这个getService拿到一个Retrofit的service就可以了
     */
    override fun init(context: Context, netProvider: MopedNetProvider) {




    }




    override fun <T> getService(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }


}
