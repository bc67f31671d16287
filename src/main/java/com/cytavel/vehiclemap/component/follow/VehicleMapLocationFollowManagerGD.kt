/*
 * Recentres the map on the vehicle while a grey-release switch allows it and the user has not
 * touched the map. A "true" switch result registers this object for map centre updates; any other
 * value stops following. Each update schedules a lifecycle coroutine that moves the map once the
 * point is more than 50 from the last followed point. A map touch calls close, which also blocks
 * later restarts.
 */
package com.cytavel.vehiclemap.component.follow

import android.view.View
import android.view.ViewParent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.cytavel.publicbundle.observer.model.AppState
import com.cytavel.vehiclemap.base.IVehicleMapDelegate
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.recommend.IVRecommendSpotManager
import com.cytavel.vehiclemap.component.ubt.MapUbt
import com.cytavel.vehiclemap.model.galileo.GalileoUtils
import com.cytavel.vehiclemap.util.ABUtil
import com.cytavel.vehiclemap.util.MapUtils
import com.cytavel.vehiclemap.util.getApplication
import kotlinx.coroutines.Job

/**
 * 地图跟车 Manager - 高德实现
 *
 */
class VehicleMapLocationFollowManagerGD (
    private val vehicleMapDelegate: IVehicleMapDelegate,
    private val lifecycleOwner: LifecycleOwner
) : Observer<VehicleLatLng?>, IVehicleMapLocationFollowManager {

    /**
     * Set by the first non-null update, and afterwards only after a successful move. Small drifts
     * therefore add up until they pass the threshold.
     */
    private var lastLatLng: VehicleLatLng? = null
    private var recommendSpotManager: IVRecommendSpotManager? = null
    private var following = false
    /**
     * Never reset in this class, so close is final for the instance.
     */
    private var closed = false
    /**
     * Each new update cancels this job, so only the latest location can move the map.
     */
    private var followJob: Job? = null

    init {
        // The touch observer is registered only once the owner first reaches RESUMED.
        lifecycleOwner.lifecycleScope.launchWhenResumed {
            vehicleMapDelegate.vehicleMap.getTouchEventLiveData().observe(lifecycleOwner) {
                close()
            }
        }
    }

    // 定位主开关变化
    private fun onGreyResultChanged(result: String?) {
        if (result == "true") {
            if (!closed) {
                startFollow()
            }
        } else {
            stopFollow()
        }
    }

    /**
     * Returns false if any View ancestor is not VISIBLE. Reaching a null parent returns true, and
     * an exception also counts as visible.
     */
    private fun isParentVisible(parent: ViewParent?): Boolean {
        // 最顶层父级 view 为 null
        if (parent == null) {
            return true
        }

        return try {
            if (parent is View && parent.visibility != View.VISIBLE) {
                false
            } else {
                isParentVisible(parent.parent)
            }
        } catch (e: Exception) {
            true
        }
    }

    fun onLocationChanged(latLng: VehicleLatLng?) {
        if (latLng == null) return
        if (lastLatLng == null) {
            lastLatLng = latLng
        } else {
            // The cancel runs before the background check, so an update arriving in the background
            // also drops a pending move.
            followJob?.cancel()
            // 实验开启且应用处于后台时不移动地图
            val isSDKScreenLocked = ABUtil.isAbOpen(getApplication().applicationContext) && AppState.getInstance().isBackGround
            if (isSDKScreenLocked) return
            followJob = lifecycleOwner.lifecycleScope.launchWhenResumed {
                // A non-Fragment owner yields a null parent here, which counts as visible.
                if (!isParentVisible((lifecycleOwner as? Fragment)?.view?.parent)) return@launchWhenResumed
                // 与上次坐标的距离 > 50 时，移动地图到这个中心点
                if (50f < MapUtils.calculateDistance(latLng, lastLatLng!!)) {
                    // Example: with the reference at A, updates 30 and then 60 from A leave A in
                    // place for the first update and move the map for the second.
                    try {
                        if (recommendSpotManager != null) {
                            recommendSpotManager!!.showPoiDetail(null)
                        } else {
                            vehicleMapDelegate.geocode.cancelRecommend()
                        }
                        vehicleMapDelegate.vehicleMap.setGestureEnabled(true)
                        vehicleMapDelegate.vehicleMap.moveToHere(true)
                    } catch (e: Exception) {
                        // 异常打点
                        reportLocationFollowNo()
                        // A failure exits before the reference changes, so the next update is
                        // still measured from the old point.
                        return@launchWhenResumed
                    }
                    try {
                        lastLatLng = latLng
                    } catch (e: Exception) {
                    }
                    // 日志打点，跟车移动地图
                    reportLocationFollowNo()
                }
            }
        }
    }

    private fun startFollow() {
        vehicleMapDelegate.vehicleMap.observeCenterForever(this)
        vehicleMapDelegate.vehicleMap.observeCenter(lifecycleOwner, this)
        following = true
    }

    private fun stopFollow() {
        if (following) {
            following = false
            vehicleMapDelegate.vehicleMap.observeCenterForever(this)
        }
    }

    private fun reportLocationFollowNo() {
        MapUbt.triggerExposeMapUbt("location_follow_no")
    }

    /**
     * Each call adds another switch observer and replaces any earlier recommend-spot manager.
     */
    override fun open(recommendSpotManager: IVRecommendSpotManager?) {
        this.recommendSpotManager = recommendSpotManager
        val greyResultLiveData = GalileoUtils.getGreyResult("map.app.locatingandtracking")
        greyResultLiveData.observe(lifecycleOwner) { result ->
            onGreyResultChanged(result)
        }
    }

    override fun close() {
        stopFollow()
        closed = true
    }

    override fun onChanged(latLng: VehicleLatLng?) {
        onLocationChanged(latLng)
    }

}
