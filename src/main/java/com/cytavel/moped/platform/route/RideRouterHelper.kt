/*
 * Opens ride pages through HelloRouter by building a rideapp URI whose query tells
 * RideRouterIntercept which platform to use. The overloads without a Bundle pass an empty one.
 */
package com.cytavel.moped.platform.route

import android.content.Context
import android.os.Bundle

import com.cytavel.router.HelloRouter

object RideRouterHelper {

    fun openRoute(context: Context, path: String, params: Bundle, platform: PLATFORM) {
        // Native maps to 0, Flutter to 1 and anything else to -1, which the interceptor passes on
        // without dispatching.
        val flag = when(platform) {
            PLATFORM.Native -> 0
            PLATFORM.Flutter -> 1
            else -> -1
        }
        val effectGetInActivity = if (path.startsWith("/")) "rideapp://rideapp.example" else "rideapp://rideapp.example/"
        HelloRouter.build(context, effectGetInActivity + path + "?_channel=$flag" + "&_isGrey=false").putExtras(params).start()
    }

    fun openDualChannelRoute(context: Context, path: String, params: Bundle, aPlatform: PLATFORM, bPlatform: PLATFORM) {
        val aFlag = when(aPlatform) {
            PLATFORM.Native -> 0
            PLATFORM.Flutter -> 1
            else -> -1
        }

        val bFlag = when(bPlatform) {
            PLATFORM.Native -> 0
            PLATFORM.Flutter -> 1
            else -> -1
        }

        val effectGetInActivity = if (path.startsWith("/")) "rideapp://rideapp.example" else "rideapp://rideapp.example/"
        // _isGrey=true makes the interceptor check the grey switch: when it is on aFlag is used,
        // when it is off bFlag is used.
        HelloRouter.build(context, effectGetInActivity + path + "?_channel=$aFlag" + "&_isGrey=true&_secondChannel=$bFlag")
                .putExtras(params)
                .start()
    }

    fun openRoute(context: Context, path: String, platform: PLATFORM) {
        openRoute(context, path, Bundle(), platform)
    }

    fun openDualChannelRoute(context: Context, path: String, aPlatform: PLATFORM, bPlatform: PLATFORM) {
        openDualChannelRoute(context, path, Bundle(), aPlatform, bPlatform)
    }
}
