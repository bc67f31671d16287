/*
 * Hosts one child slot and switches it between a list-map fragment and a navigation fragment by
 * mode: 0 map, 1 pickup, 2 dropoff. setOrderDetail reads the order's driverNaviType to drive
 * setMode, passes the order to the active child and zooms it to the stored padding. setMode and
 * setOrderDetail call each other, and the calls stop at the same-mode and equal-order checks. The
 * navigation fragment is created in onViewCreated, so mode changes made earlier find none and only
 * record the mode. Each mode change is posted to modeLiveData.
 */
package com.cytavel.maphitch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import com.cytavel.maphitch.model.HitchDriverOrderDetailModel
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.util.dpToPx
import com.cytavel.majia.R

class HitchDriverMapFragment : Fragment() {
    private var orderDetailModel: HitchDriverOrderDetailModel? = null
    private var naviMode: Int = MODE_MAP
    /**
     * The mode to return to when the navigation view asks to recenter, saved by pauseNavi.
     */
    private var previousMode: Int = MODE_MAP
    private var naviFragment: HitchDriverOrderNaviFragment? = null
    /**
     * Applied on every zoom after a mode or order change; create can replace it before the
     * fragment is added.
     */
    private var padding: IVehicleMap.Padding =
        IVehicleMap.Padding(90.dpToPx(), 70.dpToPx(), 90.dpToPx(), 366.dpToPx())
    /**
     * Created on first use and reused each time the slot switches back to the map.
     */
    private val mapFragment by lazy { HitchDriverOrderMapFragment() }

    val modeLiveData = MutableLiveData<Int>()

    private fun showFragment(fragment: Fragment) {
        // Runs synchronously, so the child is in place before the caller zooms or updates it, and
        // it still runs after state is saved.
        childFragmentManager.beginTransaction()
            .replace(R.id.hitchDriverMapFragment, fragment)
            .commitNowAllowingStateLoss()
    }

    private fun showNaviMode(mode: Int) {
        // Only pickup is handled; any other mode passed here does nothing.
        if (mode == MODE_PICKUP) {
            if (context != null) {
                ensureNaviFragment()
            }
            // Without an order yet, the view and mode stay unchanged even if the navigation
            // fragment exists.
            orderDetailModel?.let { detailModel ->
                naviFragment?.let { showFragment(it) }
                naviFragment?.changeNaviMode(MODE_PICKUP)
                naviFragment?.updateOrderDetail(detailModel)
                naviMode = MODE_PICKUP
                modeLiveData.postValue(MODE_PICKUP)
                setMapPadding(padding)
            }
        }
    }

    private fun ensureNaviFragment() {
        // Guards against a second instance, which would register its callbacks twice.
        if (naviFragment != null) return
        val fragment = HitchDriverOrderNaviFragment()
        // When navigation ends, the view goes back to pickup navigation for the current order.
        fragment.setNaviEndCallback {
            showNaviMode(MODE_PICKUP)
        }
        fragment.setOnRecenterListener {
            setMode(previousMode)
        }
        naviFragment = fragment
    }

    /**
     * 暂停
     */
    fun pauseNavi() {
        // Calling this again while already in dropoff keeps the earlier saved mode instead of
        // overwriting it with dropoff.
        if (naviMode != MODE_DROPOFF) {
            previousMode = naviMode
            setMode(MODE_DROPOFF)
        }
    }

    /**
     * 设置模式
     *
     * @param mode 0:列表、1:接送、2下车
     */
    fun setMode(mode: Int) {
        // This early return ends the loop with setOrderDetail.
        if (naviMode == mode) {
            return
        }
        when (mode) {
            MODE_MAP -> showFragment(mapFragment)
            MODE_PICKUP, MODE_DROPOFF -> {
                // A fragment transaction is needed only when leaving the map; switching between
                // pickup and dropoff just changes the navigation mode.
                if (naviMode == MODE_MAP) {
                    naviFragment?.let { showFragment(it) }
                }
                naviFragment?.changeNaviMode(mode)
            }
        }
        // An unknown mode matches no branch, but it is still stored and posted.
        naviMode = mode
        modeLiveData.postValue(mode)
        orderDetailModel?.let {
            setOrderDetail(it)
        }
    }

    /**
     * 更新订单详情给 map
     */
    fun setOrderDetail(hitchDriverOrderDetailModel: HitchDriverOrderDetailModel) {
        // 重复订单不做处理
        if (orderDetailModel != null && orderDetailModel == hitchDriverOrderDetailModel) {
            return
        }
        // Stored before setMode runs, so the nested setOrderDetail call sees an equal order and
        // returns.
        orderDetailModel = hitchDriverOrderDetailModel
        hitchDriverOrderDetailModel?.let {
            if (it.driverNaviType != naviMode) {
                setMode(it.driverNaviType)
            }
            // Pickup and dropoff orders go to the navigation fragment; map orders go to the
            // list-map fragment.
            if (it.driverNaviType != MODE_MAP) {
                // 执行顺风车逻辑
                naviFragment?.updateOrderDetail(it)
            } else {
                // 执行列表逻辑
                mapFragment.orderRefresh(it)
            }
            // The padding field is passed, so the zoom targets whichever child the current mode
            // selects.
            setMapPadding(padding)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_hitch_driver_map, container, false)
    }

    override fun onDestroy() {
        mapFragment.onDestroy()
        naviFragment?.onDestroy()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created before any order arrives so that setMode can find it, but the map fragment is
        // shown first.
        ensureNaviFragment()
        showFragment(mapFragment)
    }

    /**
     * 内边距需要变更
     */
    fun setMapPadding(padding: IVehicleMap.Padding) {
        // Chooses the child by the current mode; the navigation zoom passes true, the map zoom
        // takes only the padding.
        if (naviMode != MODE_MAP) {
            naviFragment?.zoomToFit(padding, true)
        } else {
            mapFragment.zoom(padding)
        }
    }

    fun setNaviEnabled(enabled: Boolean) {
        naviFragment?.setFollowEnabled(enabled)
    }

    fun setNaviProgress(progress: Int) {
        naviFragment?.updateNaviViewState(progress)
    }


    @Deprecated("")
    fun onDeprecatedToggle(enabled: Boolean) {
    }

    fun isNaviActive(): Boolean {
        // False when no navigation fragment exists yet.
        return naviFragment?.isFollowEnabled() ?: false
    }

    fun onRefreshMap() {
    }

    companion object {
        const val MODE_MAP = 0
        const val MODE_PICKUP = 1
        const val MODE_DROPOFF = 2

        fun create(
            containerId: Int,
            fragmentManager: FragmentManager,
            padding: IVehicleMap.Padding? = null,
        ): HitchDriverMapFragment {
            var fragment = HitchDriverMapFragment()
            padding?.let { fragment.padding = it }
            // With a destroyed manager or a negative container id, the fragment is returned
            // without being added.
            if (fragmentManager.isDestroyed || containerId < 0) {
                return fragment
            }
            fragmentManager.beginTransaction()
                .add(containerId, fragment)
                .commitNowAllowingStateLoss()
            return fragment
        }
    }
}
