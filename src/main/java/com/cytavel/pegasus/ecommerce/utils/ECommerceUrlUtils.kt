/*
 * Builds the mall web page links opened from the app, choosing the hosted build by the current
 * gateway environment name. Known test environments insert their name into the path. Any other
 * name uses the path without it.
 */
package com.cytavel.pegasus.ecommerce.utils

import com.cytavel.gateway.EnvironmentManger

class ECommerceUrlUtils {
    companion object {
        /**
         * source is appended as given, without URL encoding, so it should already be safe to place
         * in a query string.
         */
        fun buildHomeUrl(source: String): String {
            val env = EnvironmentManger.getInstance().getEnvName()
            return when(env) {
                "uat" -> "https://m.mall.example/AppMallH5/uat/latest/index.html#/goods/c/home?hiddenNavigationBar=1&source=$source"
                "pre" -> "https://m.mall.example/AppMallH5/pre/latest/index.html#/goods/c/home?hiddenNavigationBar=1&source=$source"
                "fat" -> "https://m.mall.example/AppMallH5/fat/latest/index.html#/goods/c/home?hiddenNavigationBar=1&source=$source"
                else -> "https://m.mall.example/AppMallH5/latest/index.html#/goods/c/home?hiddenNavigationBar=1&source=$source"
            }
        }

        fun buildProductDetailUrl(skuId: String?, itemId: String?, source: String?, sceneId: String?, traceId: String?): String {
            val env = EnvironmentManger.getInstance().getEnvName()
            val baseUrl = when(env) {
                "uat" -> "https://m.mall.example/AppMallH5/uat/latest/index.html#/goods/c/productDetail?hiddenNavigationBar=1&skuId="
                "pre" -> "https://m.mall.example/AppMallH5/pre/latest/index.html#/goods/c/productDetail?hiddenNavigationBar=1&skuId="
                "fat" -> "https://m.mall.example/AppMallH5/fat/latest/index.html#/goods/c/productDetail?hiddenNavigationBar=1&skuId="
                else -> "https://m.mall.example/AppMallH5/latest/index.html#/goods/c/productDetail?hiddenNavigationBar=1&skuId="
            }
            // Each null parameter becomes an empty value rather than being dropped, so every key
            // is always present. For example, skuId "5" with the rest null ends in
            // "skuId=5&itemId=&source=&sceneId=&traceId=".
            return "$baseUrl${skuId ?: ""}&itemId=${itemId ?: ""}&source=${source ?: ""}&sceneId=${sceneId ?: ""}&traceId=${traceId ?: ""}"
        }
    }
}
