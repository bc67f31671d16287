/*
 * Hosts an AMap TextureMapView inside a RelativeLayout and forwards the fragment's lifecycle calls
 * to a map delegate that is built lazily. onCreateView builds the views and sets viewCreated.
 * Every lifecycle forward checks viewCreated first, because the delegate needs mapView and
 * onDestroyView discards it. Touches, camera movement and zoom are published through LiveData. An
 * idle timer posts loopRunnable mapIdleDelay after a finger lifts, and a center offset moves the
 * map's anchor point up by centerOffset pixels.
 */
package com.cytavel.mapcommon.base

import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.MyLocationStyle
import com.cytavel.majia.R
import com.cytavel.mapcommon.ui.widget.chooseStationSpot.VehicleChooseStationSpotView
import com.cytavel.vehiclemap.util.dp
import com.cytavel.vehiclemap.base.IVehicleMapDelegate
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.recommend.IVRecommendSpotManager
import com.cytavel.vehiclemap.model.galileo.GalileoUtils
import com.cytavel.vehiclemap.util.AppUtil
import kotlinx.coroutines.Job

open class VehicleMapFragment : Fragment() {
    /**
     * Reading the arguments also sets mapBusinessId, so it is assigned before createMapDelegate
     * runs. Without arguments or their map type key the map type is mapType (1 unless a subclass
     * sets it); without the business key mapBusinessId keeps its value.
     */
    private var mapDelegateHolder: IVehicleMapDelegate? = null
    /**
     * The first read builds the delegate and caches it in mapDelegateHolder. The default
     * createMapDelegate reads the lateinit mapView, so reading this before onCreateView throws
     * UninitializedPropertyAccessException. After onDestroyView clears the holder, the next read
     * builds a fresh delegate.
     */
    val mapDelegate: IVehicleMapDelegate
        get() = mapDelegateHolder ?: run {
        val mapType = arguments?.getInt("vehicle_map_type", this@VehicleMapFragment.mapType) ?: this@VehicleMapFragment.mapType
        arguments?.getInt("key_map_business", -1)?.let {
            if (it != -1) mapBusinessId = it
        }
        createMapDelegate(mapType)
    }.also { mapDelegateHolder = it }
    protected var mapBusinessId = -1
    /** The map type when the arguments name none. */
    protected var mapType = 1
    /**
     * Subclasses override this to supply another delegate. The default receives the fragment, the
     * map view, the resolved type and mapBusinessId.
     */
    open fun createMapDelegate(mapType: Int): IVehicleMapDelegate = VehicleMapDelegateGD(this, mapView, mapType, mapBusinessId)

    lateinit var mapView: TextureMapView
    var cameraMoving: MutableLiveData<Boolean> = MutableLiveData()
    var touchEvents: MutableLiveData<MotionEvent> = MutableLiveData()
    var zoomLevel: MutableLiveData<Float> = MutableLiveData()
    lateinit var mContentLayout: RelativeLayout
    lateinit var stationSpotView: VehicleChooseStationSpotView
    val vehicleMap: IVehicleMap get() = mapDelegate.vehicleMap

    private var centerOffset: Int = 0.dp
    private var mapCenterView: View? = null
    private var viewCreated = false

    /**
     * ACTION_DOWN cancels any pending tick, so onLoopTick cannot fire while a finger is down.
     * Every event, moves included, is then published to touchEvents.
     */
    private inline fun onMapTouch(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                loopHandler.removeCallbacks(loopRunnable)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Restart the idle timer once the finger leaves the map
                loopHandler.removeCallbacks(loopRunnable)
                loopHandler.postDelayed(loopRunnable, mapIdleDelay)
            }
        }
        // This uses LiveData setValue, so it must run on the main thread.
        touchEvents.value = event
    }


    fun openMapLocationFollow(recommendSpotManager: IVRecommendSpotManager? = null) {
        if (!viewCreated) return
        mapDelegate.locationFollowManager.open(recommendSpotManager)
    }

    private var centerOffsetJob: Job? = null
    /**
     * Cancelling the previous job means only the latest offset is applied. launchWhenResumed
     * defers the work until the fragment is resumed. For example, if dp.dp yields 80 on a map 1000
     * high, the center point becomes y = 500 - 80 = 420.
     */
    fun setCenterOffset(dp: Int) {
        centerOffset = dp.dp
        centerOffsetJob?.cancel()
        centerOffsetJob = lifecycleScope.launchWhenResumed {
            mapView.map?.setPointToCenter(mapView.width / 2, mapView.height / 2 - centerOffset)
            // The center marker's margin is recomputed with the same formula used in onCreateView,
            // so it keeps matching the new offset.
            mapCenterView?.layoutParams = RelativeLayout.LayoutParams(1, 1).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
                setMargins(0, -3.dp + centerOffset, 0, 0)
            }
        }
    }

    open fun onBindMap() {}

    /** Called when the host moves the map to a chosen poi. */
    open fun onMoveToPoi() {}

    /**
     * This only closes location following through the delegate. It does nothing before
     * onCreateView or after onDestroyView.
     */
    fun triggerMapUpdate() {
        if (!viewCreated) return
        mapDelegate.locationFollowManager.close()
    }

    /**
     * Both are open and lazy so subclasses can supply their own handler or runnable. onDestroyView
     * clears them.
     */
    open val loopHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    open val loopRunnable: Runnable by lazy { Runnable { onLoopTick() } }
    /**
     * This runs on the main looper mapIdleDelay after a finger lifts. Nothing in this class posts
     * it again, so it fires once per lift unless an override reposts.
     */
    open fun onLoopTick() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtil.init(requireContext().applicationContext as Application)
        GalileoUtils.getGreyResult("taxi.path.plan.gaode")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The flag is set before any view exists and is cleared again in onDestroyView.
        viewCreated = true
        return RelativeLayout(context).also { ctx ->
            mapView = TextureMapView(ctx.context)
            ctx.addView(mapView, RelativeLayout.LayoutParams(-1, -1))
            // The safe calls mean that if map is null, no touch or camera listeners are
            // registered.
            mapView.map?.addOnMapTouchListener(::onMapTouch)
            mapView.map?.addOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChange(position: CameraPosition?) {
                    cameraMoving.value = true
                }

                override fun onCameraChangeFinish(position: CameraPosition?) {
                    cameraMoving.value = false
                    // When position is null, the zoom falls back to 3.
                    zoomLevel.value = position?.zoom ?: 3f
                }
            })

            // The 1x1 view with id vehicle_map_center gets a top margin of -3.dp + centerOffset,
            // which is just -3.dp while the offset is 0.
            mapCenterView = View(ctx.context).apply {
                id = R.id.vehicle_map_center
            }.also {
                ctx.addView(it, RelativeLayout.LayoutParams(1, 1).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                    setMargins(0, -3.dp + centerOffset, 0, 0)
                })
            }


            // Each relayout reapplies the center point from the current size, so resizes keep the
            // offset.
            mapView.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                mapView.map?.setPointToCenter(mapView.width / 2, mapView.height / 2 - centerOffset)
            }


            mContentLayout = ctx
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // In the usual order, this is the first read of mapDelegate, so it creates the delegate.
        if (!viewCreated) return
        mapDelegate.onCreate(savedInstanceState)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (!viewCreated) return
        mapDelegate.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (!viewCreated) return
        mapDelegate.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!viewCreated) return
        // onDestroyView normally runs first and clears viewCreated, so this call is usually
        // skipped. The delegate was already destroyed there.
        mapDelegate.onDestroy()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The runnable is removed first, then every other callback and message on the handler.
        loopHandler.removeCallbacks(loopRunnable)
        loopHandler.removeCallbacksAndMessages(null)
        // This goes through the holder rather than mapDelegate, so a destroyed view never builds a
        // new delegate just to destroy it.
        mapDelegateHolder?.onDestroy()
        mapDelegateHolder = null
        viewCreated = false
    }

    override fun onPause() {
        super.onPause()
        if (!viewCreated) return
        mapDelegate.onPause()
        // This call uses map without a null check, unlike onCreateView.
        mapView.map.setMyLocationEnabled(false)
    }

    override fun onResume() {
        super.onResume()
        if (!viewCreated) return
        mapDelegate.onResume()
        mapView.map.setMyLocationEnabled(true)
        // A new style is applied on each resume, with an update interval of 3000 ms.
        mapView.map.setMyLocationStyle(MyLocationStyle().apply {
            showMyLocation(true)
            myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_ic_cur_position))
            myLocationType(5)
            anchor(0.5f, 0.5f)
            strokeColor(Color.parseColor("#3353A0FF"))
            radiusFillColor(Color.parseColor("#3353A0FF"))
            strokeWidth(0.5f)
            interval(3000)
        })
    }


    companion object {
        /**
         * The idle delay is in milliseconds and is used by onMapTouch.
         */
        const val mapIdleDelay = 10000L
    }
}
