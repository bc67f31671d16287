/*
 * Fetches a single device location through the AMap location client, either with a callback or as
 * a suspending call with a timeout, and also reads the last known location. Each request builds
 * its own client in high-accuracy, one-shot mode, starts it, and stops and destroys it once the
 * listener fires. Only successful fixes (errorCode 0) are pushed into the shared LocationManager
 * instance before the result is delivered. Both request paths check the permission first and
 * deliver null when it is missing or when setting up the client throws.
 */
package com.cytavel.mapbundle

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.cytavel.publicbundle.logger.Logger
import com.yanzhenjie.permission.AndPermission
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume

/**
 * 单次定位
 */
object LocationManagerUtil {

    /**
     * Listener body for getOnceLocation: it caches a successful fix, then passes the raw result to
     * the callback, which may be null or carry a nonzero errorCode, and only then releases the
     * client.
     */
    private fun notifyAndRelease(callback: ((AMapLocation?) -> Unit),
                                 locationClient: AMapLocationClient,
                                 location: AMapLocation?) {
        if (null != location && location.errorCode == 0) {
            LocationManager.getInstance().updateAMapLocation(location)
        }
        callback.invoke(location)
        locationClient.stopLocation()
        locationClient.onDestroy()
    }

    /**
     * Reads the client's cached last location and destroys the temporary client. The fallback to
     * LocationManager's current location applies only when an exception is thrown, so a null last
     * location is returned as is.
     */
    fun getLastLocation(context: Context?): AMapLocation? {
        return try {
            val locationClient = AMapLocationClient(context)
            locationClient.lastKnownLocation.also { locationClient.onDestroy() }
        } catch (e: Exception) {
            e.printStackTrace()
            LocationManager.getInstance().currentAMapLocation
        }
    }

    /**
     * If no result arrives within timeoutMillis (default 10 * 1000 = 10000 ms), withTimeout throws
     * rather than returning null. That cancellation runs the invokeOnCancellation handler below.
     */
    suspend fun getOnceLocationSuspend(context: Context?, timeoutMillis: Long = 10 * 1000): AMapLocation? {
        return withTimeout(timeoutMillis) {
            suspendCancellableCoroutine<AMapLocation?> {
                if (!hasLocationPermission(context)) {
                    Logger.log("LocationManager-------- getOnceLocationSu -------- 没有定位权限")
                    // The isActive checks stop a continuation that was already resumed or
                    // cancelled, for example by the timeout, from being resumed a second time.
                    if (it.isActive) {
                        it.resume(null)
                    }
                    return@suspendCancellableCoroutine
                }
                try {
                    // hasLocationPermission returns true for a null context, so `!!` throws here
                    // and the catch block resumes with null.
                    val locationClient = AMapLocationClient(context!!.applicationContext)
                    // Destroys the client when the wait is cancelled, so a timed-out request does
                    // not keep the client alive.
                    it.invokeOnCancellation {
                        locationClient.onDestroy()
                    }
                    val locationOption = AMapLocationClientOption().apply {
                        //高精度模式
                        locationMode = AMapLocationMode.Hight_Accuracy
                        //获取一次定位结果
                        isOnceLocation = true
                    }
                    locationClient.setLocationListener { location ->
                        if (null != location && location.errorCode == 0) {
                            LocationManager.getInstance().updateAMapLocation(location)
                        }
                        // A fix that arrives after the timeout is still cached above but is not
                        // delivered to the caller.
                        if (it.isActive) {
                            it.resume(location)
                        }
                        locationClient.stopLocation()
                        locationClient.onDestroy()
                    }
                    locationClient.setLocationOption(locationOption)
                    locationClient.startLocation()
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (it.isActive) {
                        it.resume(null)
                    }
                }
            }
        }
    }

    /**
     * Callback form without a timeout. The callback gets null when permission is missing or client
     * setup throws, and otherwise gets the listener's result through notifyAndRelease.
     */
    fun getOnceLocation(context: Context, callback: (AMapLocation?) -> Unit) {
        if (!hasLocationPermission(context)) {
            Logger.log("LocationManager-------- getOnceLocation -------- 没有定位权限")
            callback.invoke(null)
            return
        }
        try {
            val locationClient = AMapLocationClient(context.applicationContext)
            val locationOption = AMapLocationClientOption().apply {
                //高精度模式
                locationMode = AMapLocationMode.Hight_Accuracy
                //获取一次定位结果
                isOnceLocation = true
            }
            locationClient.setLocationListener { location ->
                notifyAndRelease(callback, locationClient, location)
            }
            locationClient.setLocationOption(locationOption)
            locationClient.startLocation()
        } catch (e: Exception) {
            e.printStackTrace()
            callback.invoke(null)
        }
    }

    /**
     * Checks only ACCESS_FINE_LOCATION. A null context counts as permitted.
     */
    fun hasLocationPermission(context: Context?): Boolean = context?.let {
        AndPermission.hasPermissions(context, "android.permission.ACCESS_FINE_LOCATION")
    } ?: true
}
