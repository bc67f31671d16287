package com.cytavel.vehiclemap.component.sctx

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.amap.api.maps.AMapException
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.model.AMapNaviPath
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleEtaInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleNaviInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleRouteStatusModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleUpdateEndEntity
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleUpdateStartEntity
import com.cytavel.vehiclemap.component.sctx.mode.WaypointInfoModel
import java.util.concurrent.atomic.AtomicInteger

/**
 * The driver's shared-trip map (driver and passengers on one map, with navigation): what its host page tells it
 * about the order, and what it tells back through its live data.
 */
abstract class HLVehicleDriverSCTXMapFragment : Fragment() {
    private val eta by lazy { MutableLiveData<HLVehicleEtaInfoModel>() }
    private val naviInfo by lazy { MutableLiveData<HLVehicleNaviInfoModel>() }
    private val waypoints by lazy { MutableLiveData<List<WaypointInfoModel>>() }
    private val nextWaypoint by lazy { MutableLiveData<WaypointInfoModel>() }
    private val naviMode by lazy { MutableLiveData<Int>() }
    private val orderStatus by lazy { MutableLiveData<Pair<Int, HLVehiclePaxOrderInfoModel>>() }
    private val initialized by lazy { MutableLiveData<Boolean>() }
    private val displayMode = AtomicInteger(0)
    private val reCalcCounter = AtomicInteger(2)

    /** When the driver arrived at a stop or the end (elapsed-realtime millis). */
    val paxLiveData by lazy { MutableLiveData<Long>() }
    val naviPathLiveData by lazy { MutableLiveData<AMapNaviPath>() }
    /** A route error: its code and text. */
    val statusLiveData by lazy { MutableLiveData<Pair<Int, String?>>() }
    val orderLiveData by lazy { MutableLiveData<HLVehicleRouteStatusModel>() }

    fun etaLiveData() = eta
    fun naviInfoLiveData() = naviInfo
    fun waypointLiveData() = waypoints
    fun waypointSummaryLiveData() = nextWaypoint
    /** 1 while the shared-trip overview shows, 0 while navigating. */
    fun naviModeLiveData() = naviMode
    /** A passenger order's new status, posted by the host. */
    fun orderStatusLiveData() = orderStatus
    /** True once the map has loaded. */
    fun initLiveData() = initialized
    fun displayMode() = displayMode
    /** How many more times a failed route (1001) is planned again. */
    fun reCalcCounter() = reCalcCounter

    protected fun postInitialized() = initialized.postValue(true)

    protected fun createAMapNavi(context: Context): AMapNavi? = try {
        AMapNavi.getInstance(context)
    } catch (e: AMapException) {
        e.printStackTrace()
        null
    }

    abstract fun refresh(hLVehicleOrderInfoModel: HLVehicleOrderInfoModel)
    abstract fun onRelayOrder(relayOrderInfoModel: HLVehicleOrderInfoModel)
    abstract fun onPaxOrderInfo(paxOrderInfoModel: HLVehiclePaxOrderInfoModel)
    abstract fun onPaxArrived(paxOrderInfoModel: HLVehiclePaxOrderInfoModel)
    abstract fun onPaxPickedUp(paxOrderInfoModel: HLVehiclePaxOrderInfoModel)
    abstract fun onPaxTripFinished(paxOrderInfoModel: HLVehiclePaxOrderInfoModel)
    abstract fun onPaxCancelled(paxOrderInfoModel: HLVehiclePaxOrderInfoModel)
    abstract fun onOrderCanceled()
    abstract fun resetOrderState()
    abstract fun onUpdateStart(updateStartEntity: HLVehicleUpdateStartEntity)
    abstract fun onUpdateEnd(hlVehicleUpdateDestEntity: HLVehicleUpdateEndEntity)
    abstract fun onOrderStartUpdated(updateStartEntity: HLVehicleUpdateStartEntity)
    abstract fun setOrderActive(active: Boolean)
    abstract fun showPaxPosition(hLVehiclePaxOrderInfoModel: HLVehiclePaxOrderInfoModel)
    abstract fun hidePaxPosition(hLVehiclePaxOrderInfoModel: HLVehiclePaxOrderInfoModel)
    abstract fun switchToNaviMode()
    abstract fun switchToSctxMode()
    abstract fun zoomToSpan()
    abstract fun refreshRoute()
    abstract fun updateBottomMargin(bottomMargin: Int?)
}
