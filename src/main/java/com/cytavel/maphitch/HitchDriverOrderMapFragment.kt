/*
 * Draws a hitch driver's order on a map and keeps the camera fitted to it. When the view model's
 * order detail changes, refresh removes every marker, overlay and route point, then rebuilds them
 * from the driver status and the transport order list. Drawing of passenger pick-up and drop-off
 * markers is queued in startActions and endActions, and RefreshRouteLambda gets the fragment along
 * with the collected points. routePoints is shared by refresh, zoom and the periodic onLoopTick,
 * and the camera moves only once it holds two or more points. getCurLocation obtains a single
 * location fix, shares it among all waiting coroutines, and reverse geocodes it when the fix has
 * no city code.
 */
package com.cytavel.maphitch

import android.app.Application
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.amap.api.location.AMapLocation
import com.amap.api.maps.LocationSource
import com.cytavel.majia.R
import com.cytavel.map.manager.HLMapLbsManager
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapcommon.base.VehicleMapFragment
import com.cytavel.maphitch.model.HitchDriverOrderDetailModel
import com.cytavel.maphitch.vm.HitchDriverOrderDetailModelVM
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.bundlelibrary.permission.PermissionHelper
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.route.IVehicleOverlay
import com.cytavel.vehiclemap.util.AppUtil
import com.cytavel.vehiclemap.util.dp2px
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * Map fragment for a driver's order; the companion's newInstance records the manager and container
 * and attaches the fragment at once.
 */
class HitchDriverOrderMapFragment : VehicleMapFragment() {

    /**
     * Camera padding in the order left, top, right, bottom; zoom rebuilds it so that left and
     * right are never below 90dp.
     */
    var padding: IVehicleMap.Padding =
        IVehicleMap.Padding(dp2px(90), dp2px(70), dp2px(90), dp2px(366))
    /**
     * Holds every marker refresh and its helpers draw, so the next refresh can take them all off
     * the map.
     */
    val markers: ArrayList<IVehicleMarker> = ArrayList(10)
    /**
     * Route overlays drawn for the order; they are removed from the map before the list is
     * cleared.
     */
    internal val overlays: ArrayList<IVehicleOverlay> = ArrayList(3)
    /**
     * Deferred drawing of pick-up markers, rebuilt on each refresh; the current passenger's action
     * goes in at index 0, ahead of the others.
     */
    internal var startActions: MutableList<Runnable> = mutableListOf()
    /**
     * Deferred drawing of drop-off markers, filled in step with startActions so both lists line up
     * per passenger.
     */
    internal var endActions: MutableList<Runnable> = mutableListOf()
    /**
     * Points the camera must cover, in the order refresh adds them: driver end, driver start, then
     * each transport stop.
     */
    val routePoints: LinkedList<VehicleLatLng> = LinkedList()
    /**
     * Created lazily and scoped to this fragment; its order-detail live data drives refresh.
     */
    private val mHitchDriverOrderDetailModelVM: HitchDriverOrderDetailModelVM by lazy { ViewModelProviders.of(this).get(HitchDriverOrderDetailModelVM::class.java) }

    private var refreshJob: Job? = null //标记最后用于刷新marker的job
    /**
     * Reset to null by each refresh and set only for the current passenger when the map style is
     * not 2.
     */
    private var currentUserLatLng: VehicleLatLng? = null //标记当前用户位置

    /**
     * Each loop tick re-fits the camera with the stored padding; zoom skips rebuilding it because
     * this is the same object.
     */
    override fun onLoopTick() {
        zoom(padding)
    }

    override fun onBindMap() {
    }

    /**
     * 截断字符串，str=null，返回“”，str.length > maxLength 返回cutString + "..."
     */
    fun String?.cutString(maxLength: Int): String {
        // A null or empty receiver gives an empty string rather than throwing.
        return if (this.isNullOrEmpty()) {
            ""
        } else {
            // For example, a 12-character address cut to 9 gives its first 9 characters plus
            // "...", 12 characters in all.
            if (this.length > maxLength) {
                this.substring(0, maxLength) + "..."
            } else {
                this
            }
        }
    }

    /**
     * Head-icon markers from showPaxIcon, keyed by passenger journey guid; refresh keeps only the
     * entry for the current cPaxOrderId.
     */
    private val mUserIconMarkerMap by lazy {
        HashMap<String, IVehicleMarker>()
    }

    /**
     * Coroutines waiting in getCurLocation. It is copy-on-write, so forEach reads a snapshot while
     * cancellation handlers remove entries.
     */
    private val mContinuationList by lazy { CopyOnWriteArraySet<Continuation<AMapLocation?>>() }

    /** One fix answers every waiter (OrderLocationChangedListener); a failure answers them with null. */
    private val mOnLocationChangedListener: LocationSource.OnLocationChangedListener by lazy { OrderLocationChangedListener(this) }

    /**
     * Registered with mOnLocationChangedListener while a fix is pending; stopLocating unregisters
     * both.
     */
    private val mOnLocationFailListener: LocationManager.OnLocationFailListener by lazy { FragmentLocationFailListener(this) }

    /**
     * Accessors that expose internal state and drawing helpers to code outside the class; they add
     * no logic of their own.
     */
    internal val continuationSet get() = mContinuationList
    internal val locationChangedListener get() = mOnLocationChangedListener
    internal val cUserLatLng get() = currentUserLatLng
    fun readContinuationList() = mContinuationList
    fun readOnLocationFailListener() = mOnLocationFailListener
    fun readOnLocationChangedListener() = mOnLocationChangedListener
    internal fun readMarkers() = markers
    internal fun readOverlays() = overlays
    internal fun readRoutePoints() = routePoints
    internal fun readStartActions() = startActions
    internal fun readEndActions() = endActions
    internal fun readSelfLatLng() = currentUserLatLng
    internal fun readPadding() = padding
    /**
     * zoomToFit and zoomToPadding both go straight to zoom, so both re-fit the camera to
     * routePoints.
     */
    internal fun zoomToFit(padding: IVehicleMap.Padding) = zoom(padding)
    internal fun zoomToPadding(padding: IVehicleMap.Padding) = zoom(padding)
    internal fun addPaxStartMarker(paxPoi: VehiclePoi, paxHeadImageId: Int, upDirection: Boolean) = showPaxInfoOf(paxPoi, paxHeadImageId, upDirection)
    internal fun addPaxEndMarker(poi: VehiclePoi, upDirection: Boolean) = addPoiAnchorMarkerOf(poi, upDirection)

    /** Removes the drawn routes (the ETA path and the order's route). */
    internal fun clearOverlays() {
        // Each overlay is removed from the map first; clearing the list alone would leave the
        // routes drawn with no reference to remove them later.
        overlays.forEach { it.remove() }
        overlays.clear()
    }

    internal fun refreshOverlays() = clearOverlays()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Moves the camera to the device's position once the fragment is resumed; the block is
        // suspended while the fragment is not.
        lifecycleScope.launchWhenResumed {
            mapDelegate.vehicleMap.moveToHere()
        }

        // Each new order detail cancels the pending loop re-zoom, so it cannot fire against the
        // old route, and then redraws.
        mHitchDriverOrderDetailModelVM.getOrderDetail().observe(this, Observer {
            loopHandler.removeCallbacks(loopRunnable)
            refresh(it)
        })
        // Asks for location permission with no callback, so getCurLocation can obtain fixes.
        PermissionHelper.requestLocationPermission(requireContext(), null)
    }

    override fun onDestroy() {
        // Ends any pending fix request before the fragment goes away, so the listeners no longer
        // hold this fragment.
        stopLocating()
        // The static manager reference is dropped only once that manager is destroyed; a live one
        // stays in the companion.
        if (HitchDriverOrderMapFragment.fragmentManager?.isDestroyed == true) {
            HitchDriverOrderMapFragment.fragmentManager = null
        }
        super.onDestroy()
    }

    /** Unregisters both location listeners and stops the request tagged with this class name. */
    private fun stopLocating() {
        LocationManager.getInstance().removeLocationChangedListener(mOnLocationChangedListener)
        LocationManager.getInstance().removeLocationFailListener(mOnLocationFailListener)
        // The tag matches the one startLocation gets in getCurLocation, so only this fragment's
        // request is stopped.
        LocationManager.getInstance().stopLocation(HitchDriverOrderMapFragment::class.java.simpleName)
    }

    /**
     * Chooses the icon by pos modulo the list size; pos 4 with START_TYPE gives 4 % 3 = 1, which
     * is icon 32. Any other type returns without drawing.
     */
    private fun addRouteMarker(pos: Int, type: Int, latLng: VehicleLatLng) {
        val iconIds = when (type) {
            START_TYPE -> {
                startIconIds
            }
            END_TYPE -> {
                endIconIds
            }
            else -> return
        }
        mapDelegate.markerFactory.createMarker(iconIds[pos % iconIds.size]).setPosition(latLng.toLatLng()).apply {
            markers.add(this)
        }
    }

    /**
     * Like addRouteMarker but uses the passenger icon lists; pos 3 with END_TYPE gives index 0,
     * which is icon 41.
     */
    private fun addPoiMarker(pos: Int, type: Int, poi: VehiclePoi) {
        val iconIds = when (type) {
            START_TYPE -> {
                paxStartIconIds
            }
            END_TYPE -> {
                paxEndIconIds
            }
            else -> return
        }

        mapDelegate.markerFactory.createMarker(iconIds[pos % iconIds.size]).setPosition(poi.getVehicleLatLng().toLatLng()).apply {
            markers.add(this)
        }

    }

    /**
     * Each type maps to one fixed icon id, and any other type draws nothing.
     */
    private fun addLocationMarker(type: Int, latLng: VehicleLatLng, anchorV: Float = 8f) {
        val iconId = when (type) {
            START_TYPE -> {
                22
            }
            END_TYPE -> {
                23
            }
            else -> return
        }
        mapDelegate.markerFactory.createMarker(iconId).setPosition(latLng.toLatLng()).apply {
            markers.add(this)
        }
    }

    /**
     * Draws two markers at the same spot: a bubble that carries the poi and anchorUValue in its
     * extras, and a point marker under it. Both go into markers for the next refresh.
     */
    private fun addPoiBubbleMarker(type: Int, poi: VehiclePoi, anchorUValue: Float) {
        val bubbleMarkerType: Int
        val pointMarkerType: Int
        when (type) {
            START_TYPE -> {
                bubbleMarkerType = 36
                pointMarkerType = 2
            }
            END_TYPE -> {
                bubbleMarkerType = 37
                pointMarkerType = 3
            }
            else -> return
        }
        mapDelegate.markerFactory.createMarker(bubbleMarkerType, poi, extData = Bundle().apply {
            putFloat("anchorUValue", anchorUValue)
        }).setPosition(poi.getVehicleLatLng().toLatLng()).apply {
            markers.add(this)
        }
        mapDelegate.markerFactory.createMarker(pointMarkerType).setPosition(poi.getVehicleLatLng().toLatLng()).apply {
            markers.add(this)
        }
    }

    /**
     * Does nothing unless both ends are known. It queries a driving route from the driver to the
     * passenger's start and uses only the first path; with no result or no path, no ETA is shown.
     */
    internal fun showEtaInfoOf(driverStartLatLng: VehicleLatLng?, cUserStartLatLng: VehicleLatLng?) {
        if (driverStartLatLng == null || cUserStartLatLng == null) {
            return
        }
        //绘制司机和乘客距离
        lifecycleScope.launchWhenResumed {
            val groupResult =
                mapDelegate.route.queryDriveRoute(driverStartLatLng, cUserStartLatLng, null)
            val path = groupResult?.drivePath?.firstOrNull()
            path?.let {
                lifecycleScope.launchWhenResumed {
                    // The distance and time bubble over the passenger's start.
                    ShowEtaInfoLambda(this@HitchDriverOrderMapFragment, it, driverStartLatLng, cUserStartLatLng).run()
                }
            }
        }
    }

    /**
     * Builds a view-based marker for a passenger. The address is cut to 9 characters, and a 28dp
     * head image is put first when the id is non-zero.
     */
    internal fun showPaxInfoOf(paxPoi: VehiclePoi, paxHeadImageId: Int, upDirection: Boolean = false) {
        lifecycleScope.launchWhenResumed {
            val context = getContext()!!
            val view = LayoutInflater.from(context)
                .inflate(R.layout.hl_vehicle_hitch_pax_bubble_layout, null)
            view.findViewById<TextView>(R.id.textAddress).text = paxPoi.shortAddr.cutString(9)
            val paxHeaderIcon = view.findViewById<LinearLayout>(R.id.paxBubble)
            if (paxHeadImageId != 0) {
                val size = dp2px(28)
                val iv = ImageView(AppUtil.application)
                iv.setImageResource(paxHeadImageId)
                val layoutParams = FrameLayout.LayoutParams(size, size, Gravity.CENTER_VERTICAL)
                paxHeaderIcon.addView(iv, 0, layoutParams)
            }
            val params =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER_HORIZONTAL
            // Facing up, the arrow goes after the content at index 1 and the anchor is 1.2;
            // otherwise it is turned 180 degrees, put at index 0, and the anchor is -0.2. The
            // horizontal anchor stays 0.5.
            if (upDirection) {
                view.findViewById<LinearLayout>(R.id.paxBubbleMarker).addView(ImageView(view.context).apply {
                    setImageResource(R.drawable.mbc_map_bottom_view)
                }, 1, params)
            } else {
                view.findViewById<LinearLayout>(R.id.paxBubbleMarker).addView(ImageView(view.context).apply {
                    setImageResource(R.drawable.mbc_map_bottom_view)
                    rotation = 180f
                }, 0, params)
            }

            mapDelegate.markerFactory.createMarker(
                view,
                paxPoi.getVehicleLatLng(),
                0.5f,
                if (upDirection) 1.2f else -0.2f,
                11f
            ).apply {
                markers.add(this.setPosition(paxPoi.getVehicleLatLng().toLatLng()))
            }
        }
    }

    /**
     * Uses the same marker type as the END_TYPE bubble in addPoiBubbleMarker, with anchorUValue
     * -0.1 when facing up and 1.1 otherwise.
     */
    internal fun addPoiAnchorMarkerOf(poi: VehiclePoi, upDirection: Boolean = false) {
        mapDelegate.markerFactory.createMarker(37, poi, extData = Bundle().apply {
            putFloat("anchorUValue", if (upDirection) -0.1f else 1.1f)
        }).setPosition(poi.getVehicleLatLng().toLatLng()).apply {
            markers.add(this)
        }
    }

    /**
     * Rebuilds the whole order drawing. Step 1 drops all previous state; step 2 collects points
     * and deferred marker actions, and then hands them to RefreshRouteLambda.
     */
    private fun refresh(data: HitchDriverOrderDetailModel) {
        //1.重置数据
        mUserIconMarkerMap.filter {
            !TextUtils.equals(data.cPaxOrderId, it.key)
        }.apply {
            this.values.forEach {
                it.remove()
            }
            keys.forEach {
                mUserIconMarkerMap.remove(it)
            }
        }
        currentUserLatLng = null
        markers.forEach {
            it.remove()
        }
        markers.clear()
        overlays.forEach {
            it.remove()
        }
        overlays.clear()
        routePoints.clear()
        // Cancels the previous RefreshRouteLambda so it cannot draw over the state being rebuilt.
        refreshJob?.cancel()
        startActions.clear()
        endActions.clear()
        //2.重绘标记
        val latLngList: ArrayList<VehicleLatLng> = ArrayList(6)
        var driverLatLng: VehicleLatLng? = null
        var driverEndLatLng: VehicleLatLng? = null
        var cUserStartLatLng: VehicleLatLng? = null
        var cUserEndLatLng: VehicleLatLng? = null
        var isUserOut = false
        // The driver's own start and end are drawn only for statuses 10, 20 and 25; in any other
        // status both stay null.
        when (data.driverOrderStatus) {
            STATUS_WAITING, STATUS_SERVING, STATUS_ARRIVED -> {
                driverLatLng = data.startPoi?.getVehicleLatLng()
                driverEndLatLng = data.endPoi?.getVehicleLatLng()
                // A latitude or longitude of exactly 0.0 counts as missing. Then both ends are
                // nulled, so RefreshRouteLambda gets no driver route.
                if (driverLatLng != null && driverEndLatLng != null &&
                    driverLatLng.lng != 0.0 && driverLatLng.lat != 0.0 &&
                    driverEndLatLng.lat != 0.0 && driverEndLatLng.lng != 0.0
                ) {
                    routePoints.add(driverEndLatLng)
                    addLocationMarker(END_TYPE, driverEndLatLng) // end位置
                    routePoints.add(driverLatLng)
                    addLocationMarker(START_TYPE, driverLatLng) //start位置
                } else {
                    driverLatLng = null
                    driverEndLatLng = null
                }
            }
        }
        // Merged-order mode holds only when there are exactly 6 transport entries.
        val mergeFlag = data.transportOrder.size == 6
        val mapStyleTwo = data.mapStyle == 2
        var startPosition = 0
        var endPosition = 0
        // Each START entry whose order and start point exist adds its point to routePoints. Orders
        // with status -1 are left out of latLngList but still count for the camera.
        for (item in data.transportOrder) {
            when (item.transportType) {
                START_TYPE -> {
                    val paxOrderItem = data.paxOrderDetailList[item.paxOrderId]
                    val startPoi = paxOrderItem?.startPoi ?: continue
                    val startLatLng = startPoi.getVehicleLatLng() ?: continue
                    val paxOrder = data.paxOrderDetailList[item.paxOrderId]!!
                    if (-1 != paxOrder.paxOrderStatus) {
                        latLngList.add(startLatLng)
                    }
                    routePoints.add(startLatLng)
                    // In map style 2, start and end icons share a pick-up counter; the third
                    // pick-up gets pos 2, so icons 44 and 45. The continue skips the current-user
                    // branch, so currentUserLatLng stays null.
                    if (mapStyleTwo) {
                        val pos = startPosition
                        startPosition++
                        startActions.add(Runnable {
                            addPoiMarker(pos, START_TYPE, paxOrder.startPoi)
                        })
                        endActions.add(Runnable {
                            addPoiMarker(pos, END_TYPE, paxOrder.endPoi)
                        })
                        continue //下一个咯
                    } else if (item.paxOrderId == data.cPaxOrderId) { //获得当前用户
                        isUserOut = (paxOrder.paxOrderStatus == -1 || paxOrder.paxOrderStatus == 60)
                        cUserStartLatLng = startLatLng
                        currentUserLatLng = startLatLng
                        // The bubble anchors point away from each other. With a start longitude of
                        // 113.9 and an end of 114.1, the start bubble gets 0 and the end bubble
                        // gets 1.
                        startActions.add(0, Runnable {
                            addPoiBubbleMarker(
                                START_TYPE,
                                poi = paxOrder.startPoi,
                                anchorUValue = if (paxOrder.startPoi.lon < paxOrder.endPoi.lon) 0f else 1f
                            )
                        })
                        endActions.add(0, Runnable {
                            addPoiBubbleMarker(
                                END_TYPE,
                                poi = paxOrder.endPoi,
                                anchorUValue = if (paxOrder.startPoi.lon < paxOrder.endPoi.lon) 1f else 0f
                            )
                        })
                    } else if (mergeFlag) {//处于拼单状态
                        val paxStartLatLng = paxOrder.startPoi.getVehicleLatLng()
                        val paxEndLatLng = paxOrder.endPoi.getVehicleLatLng()
                        val markerIndex = endPosition
                        endPosition++
                        startActions.add(Runnable {
                            addRouteMarker(markerIndex, START_TYPE, paxStartLatLng)
                        })
                        endActions.add(Runnable {
                            addRouteMarker(markerIndex, END_TYPE, paxEndLatLng)
                        })
                    } else {
                        val paxStartLatLng = paxOrder.startPoi.getVehicleLatLng()
                        val paxEndLatLng = paxOrder.endPoi.getVehicleLatLng()
                        startActions.add(Runnable {
                            addLocationMarker(START_TYPE, paxStartLatLng, -1f)
                        })
                        endActions.add(Runnable {
                            addLocationMarker(END_TYPE, paxEndLatLng, -1f)
                        })
                    }
                }
                // END entries only add their point; the current passenger's drop-off is kept for
                // the route only when the style is not 2.
                END_TYPE -> {
                    val paxOrderItem = data.paxOrderDetailList[item.paxOrderId]
                    val endPoi = paxOrderItem?.endPoi ?: continue
                    val endLatLng = endPoi.getVehicleLatLng() ?: continue
                    if (-1 != data.paxOrderDetailList[item.paxOrderId]!!.paxOrderStatus) {
                        latLngList.add(endLatLng)
                    }
                    routePoints.add(endLatLng)
                    if (!mapStyleTwo && item.paxOrderId == data.cPaxOrderId) {
                        cUserEndLatLng = endLatLng
                    }
                }
            }
        }

        // Keeps the job so the next refresh can cancel it; the driver and passenger points are
        // passed in Ref holders.
        refreshJob = lifecycleScope.launchWhenResumed {
            RefreshRouteLambda(
                Ref.BooleanRef().apply { element = isUserOut }, this@HitchDriverOrderMapFragment,
                Ref.ObjectRef<VehicleLatLng>().apply { element = cUserStartLatLng },
                Ref.ObjectRef<VehicleLatLng>().apply { element = cUserEndLatLng }, mapStyleTwo,
                Ref.ObjectRef<VehicleLatLng>().apply { element = driverLatLng },
                Ref.ObjectRef<VehicleLatLng>().apply { element = driverEndLatLng }, data, latLngList
            ).run()
        }
    }

    /**
     * 获取当前位置
     */
    suspend fun getCurLocation(application: Application): VehiclePoi? {
        // Waits at most 10 seconds for a fix; the timeout or any other exception makes location
        // null.
        val location: AMapLocation? = try {
            withTimeout(10 * 1_000L) {
                // Each caller's continuation joins the shared set. Cancelling one removes it, and
                // when the set becomes empty the location request is stopped.
                suspendCancellableCoroutine<AMapLocation?> { c ->
                    mContinuationList.add(c)
                    c.invokeOnCancellation {
                        mContinuationList.remove(c)
                        if (mContinuationList.isEmpty()) {
                            stopLocating()
                        }
                    }
                    val lastLocation = LocationManager.getInstance().currentAMapLocation
                    // A cached fix answers every waiter at once, not just this caller, and then
                    // the set is cleared and locating is stopped.
                    if (lastLocation != null) {
                        mContinuationList.forEach {
                            it.resume(lastLocation)
                        }
                        mContinuationList.clear()
                        stopLocating()
                    } else {
                        // With no cached fix, both listeners are registered and a new request
                        // starts under this class's name.
                        LocationManager.getInstance().addLocationChangedListener(mOnLocationChangedListener)
                        LocationManager.getInstance().addLocationFailListener(mOnLocationFailListener)
                        LocationManager.getInstance()
                            .startLocation(
                                application,
                                HitchDriverOrderMapFragment::class.java.simpleName
                            )
                    }
                }
            }
        } catch (e: Exception) {
            null
        }
        location?.apply {
            // A fix that already has a city code is turned into a VehiclePoi directly, with no
            // network lookup.
            if (!TextUtils.isEmpty(this.cityCode)) {
                return VehiclePoi(
                    0.0, 0.0,
                    this.longitude,
                    this.latitude, this.address, this.poiName, this.cityCode, this.city, this.adCode
                )
            }
            // Without a city code, the fix is reverse geocoded within a 100-metre radius.
            val query = HLReGeoCodeQuery()
            query.appKey = "YOUR_APP_KEY"
            query.secretKey = "YOUR_SECRET_KEY"
            query.reGeoQueryType = "regeo_query_type_gd"
            query.point = HLLatLonPoint(this.latitude, this.longitude)
            query.radius = 100f
            query.businessIdentify = "HitchDriverOrderDetailMapFragment"
            query.layLonType = "autonavi"
            val result =
                HLMapLbsManager.getReGeoAddress(application, query)
            // A failed lookup, or one with no address, makes the method return null.
            val aMapAddress = result?.reGeoAddress ?: return null
            // The first POI's name (HLPoiItem has no address) is preferred, with the formatted address as fallback. The
            // formatted address is always used as the poi name.
            val address = aMapAddress.pois?.firstOrNull()?.name ?: aMapAddress.formatAddress
            return VehiclePoi(
                0.0, 0.0,
                this.longitude,
                this.latitude, address, aMapAddress.formatAddress, aMapAddress.cityCode, aMapAddress.cityName, aMapAddress.adCode
            )
        }
        // Reached only when no fix arrived before the timeout.
        return null
    }

    /**
     * Posts the model only when it differs by equals from the current value, so identical data
     * does not trigger a redraw.
     */
    fun orderRefresh(hitchDriverOrderDetailModel: HitchDriverOrderDetailModel) {
        lifecycleScope.launchWhenCreated {
            val currentData = mHitchDriverOrderDetailModelVM.getOrderDetail().value
            if (currentData == null || hitchDriverOrderDetailModel != currentData) {
                mHitchDriverOrderDetailModelVM.getOrderDetail().value = hitchDriverOrderDetailModel
            }
        }
    }

    /**
     * Cancels the pending loop re-zoom and fits the camera to routePoints.
     */
    fun zoom(padding: IVehicleMap.Padding) {
        loopHandler.removeCallbacks(loopRunnable)
        // A new Padding object is copied with its sides raised to at least 90dp; a left of 40dp
        // becomes 90dp, while a right of 120dp stays. Passing the stored object skips this step.
        if (this.padding !== padding) {
            this.padding = IVehicleMap.Padding(
                Math.max(padding.left, dp2px(90)),
                padding.top,
                Math.max(padding.right, dp2px(90)),
                padding.bottom
            )
        }
        lifecycleScope.launchWhenResumed {
            // Fewer than two route points leave the camera where it is.
            val points = routePoints.takeIf {
                it.size >= 2
            }?.toTypedArray()
            points?.let {
                mapDelegate.vehicleMap.zoomIntoArea(
                    this@HitchDriverOrderMapFragment.padding,
                    *it
                )
            }
        }
    }

    fun hidePaxIcon(passengerJourneyGuid: String) {
        lifecycleScope.launchWhenResumed {
            // Removes the guid's marker from both the map and the keyed map; an unknown guid does
            // nothing.
            mUserIconMarkerMap.remove(passengerJourneyGuid)?.remove()
        }
    }

    fun showPaxIcon(
        passengerJourneyGuid: String,
        latLng: VehicleLatLng,
        icon: ImageView
    ) {
        //将latLng显示在地图上
        lifecycleScope.launchWhenResumed {
            // If there is no order, or the guid is not the current passenger's, every head icon is
            // removed and nothing is drawn.
            val orderInfo = mHitchDriverOrderDetailModelVM.getOrderDetail().value
            if (orderInfo == null || !TextUtils.equals(
                    orderInfo.cPaxOrderId,
                    passengerJourneyGuid
                ) //乘客订单变更
            ) {
                mUserIconMarkerMap.forEach {
                    it.value.remove()
                }
                mUserIconMarkerMap.clear()
                return@launchWhenResumed
            }
            // A known guid just moves its marker; only the first call builds the view.
            if (mUserIconMarkerMap.containsKey(passengerJourneyGuid)) {
                mUserIconMarkerMap[passengerJourneyGuid]!!.position = latLng
            } else {
                // The background is 30.5dp square (61 px at density 2), and the 25dp icon is
                // centred on it.
                val iconBg = ImageView(getContext()!!).apply {
                    setImageResource(R.drawable.hitch_vehicle_map_icon_background)
                }
                mapDelegate.markerFactory.createMarker(
                    FrameLayout(getContext()!!)
                        .apply {
                            addView(
                                iconBg,
                                FrameLayout.LayoutParams((30.5f * resources.displayMetrics.density).toInt(), (30.5f * resources.displayMetrics.density).toInt())
                            )
                            addView(
                                icon,
                                FrameLayout.LayoutParams(dp2px(25), dp2px(25), Gravity.CENTER)
                            )
                        },
                    latLng
                ).setPosition(latLng.toLatLng()).apply {
                    mUserIconMarkerMap[passengerJourneyGuid] = this
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only request code 1 is forwarded to PermissionUtil.
            // PermissionHelper's request takes its own result.
            1 -> {
            }
        }
    }

    /**
     * Static state shared by every instance and set by newInstance.
     */
    companion object {
        var fragmentManager: FragmentManager? = null
        var  selectedIndex:Int= -1

        const val START_TYPE = 0
        const val END_TYPE = 1
        const val DRIVER_TYPE = 2

        const val STATUS_WAITING = 10
        const val STATUS_SERVING = 20
        const val STATUS_ARRIVED = 25

        /**
         * Each icon list has three entries, indexed by position modulo 3, so the fourth passenger
         * reuses the first icon.
         */
        val startIconIds = listOf(30, 32, 34)
        val endIconIds = listOf(31, 33, 35)
        val paxStartIconIds = listOf(40, 42, 44)
        val paxEndIconIds = listOf(41, 43, 45)

        /**
         * A non-null padding replaces the default. The fragment is added at once, allowing state
         * loss, only when the manager is alive and containerId is not negative.
         */
        fun newInstance(
            containerId: Int,
            fragmentManager: FragmentManager,
            padding: IVehicleMap.Padding? = null
        ): HitchDriverOrderMapFragment {
            this.fragmentManager = fragmentManager
            selectedIndex = containerId
            return HitchDriverOrderMapFragment().apply {
                if (null != padding) {
                    this.padding = padding
                }
                if (!fragmentManager.isDestroyed && containerId >= 0) {
                    fragmentManager.beginTransaction().add(containerId, this).commitNowAllowingStateLoss()
                }
            }
        }
    }
}

/** The order map's earlier name, which its location listeners and route helpers still use. */
typealias HitchDriverOrderDetailMapFragment = HitchDriverOrderMapFragment
