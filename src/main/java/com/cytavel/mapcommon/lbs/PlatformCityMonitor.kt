/*
 * Listens for local-city broadcasts inside the app and republishes them through cityLiveData. It
 * republishes only while the new-POI experiment is on and the chosen city differs from
 * LocationManager's current city. Each constructor adds the monitor as a lifecycle observer, so
 * the receiver is registered on ON_CREATE and removed on ON_DESTROY of its owner. The monitor also
 * exposes the local city and its coordinates, which it reads from the router's service.
 */
package com.cytavel.mapcommon.lbs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapcommon.model.api.CityAbTestReader
import com.cytavel.router.HelloRouter
import com.cytavel.user.service.services.localcity.ILocalCityInfoService
import com.cytavel.user.service.services.localcity.model.LocalCityInfo
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

class PlatformCityMonitor : LifecycleObserver {

    private val context: Context

    private val lifecycleOwner: LifecycleOwner

    val cityLiveData = MutableLiveData<LocalCityInfo>()

    constructor(activity: AppCompatActivity) {
        context = activity
        lifecycleOwner = activity
        lifecycleOwner.lifecycle.addObserver(this)
    }

    constructor(fragment: Fragment) {
        context = fragment.requireContext()
        // viewLifecycleOwner throws while the fragment has no view, so this constructor must run
        // once the view exists, and the receiver then lives only as long as that view.
        lifecycleOwner = fragment.viewLifecycleOwner
        lifecycleOwner.lifecycle.addObserver(this)
    }


    /**
     * Null yields false, so a missing local city always counts as a different city.
     */
    private fun isSameCity(info: LocalCityInfo?): Boolean {
        if (info == null) return false
        return info.cityCode == LocationManager.getInstance().cityCode
    }

    private val localCityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // The gate is checked again on each broadcast, and intents with no LocalCityInfo under
            // "localCity" are dropped.
            if (!isNewPoiEnabled()) return
            val info = intent?.getSerializableExtra("localCity") as? LocalCityInfo
            if (info != null) {
                // postValue allows calls off the main thread; if several values are posted before
                // dispatch, observers get only the last one.
                cityLiveData.postValue(info)
            }
        }
    }

    private fun registerCityReceiver() {
        // A registration failure is logged and not rethrown, so construction never fails here.
        try {
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(localCityReceiver, IntentFilter("com.cytavel.userbundle.local_city"))
        } catch (e: Exception) {
            HiLogger.e(e.message)
        }
    }

    private fun unregisterCityReceiver() {
        try {
            LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(localCityReceiver)
        } catch (e: Exception) {
            HiLogger.e(e.message)
        }
    }

    fun isNewPoiEnabled(): Boolean {
        return CityAbTestReader.useNewPoi() && !isSameCity(getLocalCityInfo())
    }

    fun getLocalCityInfo(): LocalCityInfo? {
        return HelloRouter.getService(ILocalCityInfoService::class.java)?.getLocalCityInfo(context)
    }

    fun getLocalCityLatLng(): VehicleLatLng {
        // With no service or no info the result is (0.0, 0.0). Each coordinate falls back on its
        // own, so latitude "31.2" with longitude "abc" gives (31.2, 0.0).
        val localCityInfo = getLocalCityInfo() ?: return VehicleLatLng(0.0, 0.0)
        return VehicleLatLng(
                localCityInfo.latitude?.toDoubleOrNull() ?: 0.0,
                localCityInfo.longitude?.toDoubleOrNull() ?: 0.0
        )
    }

    /**
     * An observer added to an owner that is already created still receives ON_CREATE, so
     * registration happens even when the monitor is built late.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        registerCityReceiver()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        unregisterCityReceiver()
    }
}
