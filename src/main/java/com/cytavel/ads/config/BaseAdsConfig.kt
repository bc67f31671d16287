/*
 * Abstract base tying Retrofit and ad configuration, holding a shared OkHttp client and release
 * flag.
 */
package com.cytavel.ads.config

import com.cytavel.ads.base.http.RetrofitConfig

import okhttp3.OkHttpClient

/**
 * 配置初始化
 */
abstract class BaseAdsConfig : RetrofitConfig, AdsConfig {
    var client: OkHttpClient? = null

    var isRelease = false
}
