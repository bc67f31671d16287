/*
 * Runs a one-shot location request through the LocationManager singleton and reports the outcome
 * to a LocationChangeListener. start() builds the change and failure listeners, or reuses them,
 * and starts location for this scene. The first fix that has a city code is forwarded with a flag
 * saying whether the city code differs from the last one seen. After that, both listeners are
 * removed and location stops. Empty city codes and exceptions are reported as errors through the
 * same listener, so setChangeListener must be called before start() for callbacks to arrive.
 */
package com.cytavel.atlas.business.tab.utils

import android.content.Context
import android.location.Location
import android.provider.Settings
import android.text.TextUtils
import com.amap.api.location.AMapLocation
import com.amap.api.maps.LocationSource
import com.cytavel.mapbundle.LocationManager
import com.cytavel.publicbundle.utils.SystemUtils
import java.lang.ref.WeakReference

/**
 * 定位
 */
class LocationUtils(val contextRef: WeakReference<Context>) {
    /**
     * 城市码
     */
    private var cityCode: String? = LocationManager.getInstance().cityCode
    /**
     * 定位回调
     */
    private var listener: LocationSource.OnLocationChangedListener? = null
    /**
     * 定位失败回调
     */
    private var failListener: LocationManager.OnLocationFailListener? = null
    /**
     * 标记是否正在定位
     */
    private var locating: Boolean = false
    /**
     * 定位改变回调
     */
    private var changeListener: LocationChangeListener? = null

    /**
     * The same scene string is passed to both start and stop, so stopLocation matches the start.
     */
    private val locationScene = "homepage_scene"

    /**
     * 开始定位并注册定位失败回调
     */
    fun start() {
        // Location starts before the failure listener is registered.
        startLocation()
        registerFailListener()
    }

    private fun stopLocation() {
        LocationManager.getInstance().stopLocation(locationScene)
    }

    /**
     * 开始定位
     */
    private fun startLocation() {
        // This counter is captured by the listener built below. Because the listener is built only
        // while the field is null, a reused listener keeps the counter from the call that created
        // it.
        var emptyCityCodeCount: Int = 0

        try {
            if (listener == null) {
                listener = object : LocationSource.OnLocationChangedListener {
                    override fun onLocationChanged(location: Location) {
                        try {
                            if (location is AMapLocation) {
                                if (TextUtils.isEmpty(location.cityCode)) {
                                    // Each fix without a city code reports ERROR_CITY_CODE_EMPTY
                                    // and leaves the listener registered. On the third such fix in
                                    // a row, location stops and the count resets.
                                    emptyCityCodeCount++
                                    if (emptyCityCodeCount >= 3) {
                                        stopLocation()
                                        emptyCityCodeCount = 0
                                    }
                                    changeListener?.onLocationError(ERROR_CITY_CODE_EMPTY, "cityCode is null")
                                    return
                                }

                                // A good fix ends the streak. For example, empty, empty, good,
                                // empty leaves the count at one.
                                emptyCityCodeCount = 0

                                // Compare against the last known code before overwriting it. The
                                // first fix compares against cityCode from LocationManager.
                                val cityCodeChanged = cityCode != location.getCityCode()
                                notifyLocationChanged(location, cityCodeChanged)

                                cityCode = location.getCityCode()

                                // Only one good fix is delivered per start(). The listener is
                                // unregistered, but the field keeps the object, so the next
                                // start() adds the same one again.
                                removeLocationListener(this)
                                // The failure listener is removed as well but stays in its field.
                                // A later registerFailListener re-adds that object together with
                                // its failure count.
                                failListener?.let { LocationManager.getInstance().removeLocationFailListener(it) }
                            }
                        } catch (e: Exception) {
                            // If handling the fix throws, the listener is removed and location
                            // stops before the error is reported.
                            removeLocationListener(this)
                            changeListener?.onLocationError(ERROR_EXCEPTION, e.message)
                            e.printStackTrace()
                        }
                    }
                }
            }

            // If the context has been collected, nothing is started or registered, though the
            // listener stays in the field.
            val context = contextRef.get()

            if (context != null) {
                LocationManager.getInstance().startLocation(context, locationScene)
                LocationManager.getInstance().addLocationChangedListener(listener)
            }
        } catch (e: Exception) {
            removeLocationListener(listener)
            changeListener?.onLocationError(ERROR_EXCEPTION, e.message)
            // Clearing the field makes the next start() build a new listener with a new empty-city
            // counter.
            listener = null
            e.printStackTrace()
        }
    }

    /**
     * 注销监听器
     */
    private fun removeLocationListener(listener: LocationSource.OnLocationChangedListener?) {
        LocationManager.getInstance().removeLocationChangedListener(listener)
        // Every listener removal also stops location for this scene.
        stopLocation()
    }

    /**
     * 注册定位失败回调
     */
    private fun registerFailListener() {
        // This counter is captured by the failure listener and keeps counting for as long as that
        // object is reused.
        var failureCount: Int = 0

        try {
            if (failListener == null) {
                failListener = object : LocationManager.OnLocationFailListener {
                    override fun onLocationFail(errorCode: Int, reason: String?) {
                        if (errorCode == 12) {
                            // 只读取定位状态，不做其他处理
                            locating
                        }

                        // Failures are only counted and never forwarded to changeListener. The
                        // third one makes the listener remove itself and stop location.
                        failureCount++
                        if (failureCount >= 3) {
                            LocationManager.getInstance().removeLocationFailListener(this)
                            stopLocation()
                        }

                    }
                }
            }

            LocationManager.getInstance().addLocationFailListener(failListener)
        } catch (e: Exception) {
            // On an exception, the failure listener is removed if it exists, location stops and
            // the error is reported.
            if (failListener != null) {
                LocationManager.getInstance().removeLocationFailListener(failListener)
            }
            stopLocation()
            changeListener?.onLocationError(ERROR_EXCEPTION, e.message)
        }
    }

    /**
     * 通知定位改变
     */
    fun notifyLocationChanged(amapLocation: AMapLocation, cityCodeChanged: Boolean) {
        changeListener?.onLocationChanged(amapLocation, cityCodeChanged)
    }

    fun setChangeListener(changeListener: LocationChangeListener) {
        this.changeListener = changeListener
    }

    /**
     * 定位信息是否完整
     */
    private fun isLocationIncomplete(): Boolean {
        // Returns true when there is no current location, or when it lacks an adCode or a
        // cityCode.
        val location = LocationManager.getInstance().getCurrentAMapLocation()
        return location == null || TextUtils.isEmpty(location.adCode) ||
                TextUtils.isEmpty(location.cityCode)
    }

    /**
     * 是否开启位置服务
     */
    private fun isLocationEnabled(): Boolean {
        try {
            // Any system location mode other than off counts as enabled. If the setting is
            // missing, the result comes from SystemUtils.
            val locationMode: Int = Settings.Secure.getInt(contextRef.get()?.getContentResolver(), Settings.Secure.LOCATION_MODE)
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } catch (e: Settings.SettingNotFoundException) {
            return SystemUtils.isLocationServiceEnabled(contextRef.get())
        }

    }

    /**
     * Error codes passed to onLocationError: ERROR_CITY_CODE_EMPTY for a fix without a city code,
     * ERROR_EXCEPTION for a caught exception with its message.
     */
    companion object {
        const val ERROR_LOCATION_FAILED: Int = 1111
        const val ERROR_CITY_CODE_EMPTY: Int = 1112
        const val ERROR_EXCEPTION: Int = 1113
    }
}
