/*
 * Keeps the drive page's state as LiveData in a ViewModel scoped to the host activity, so the
 * fragment and the activity share one instance. Also declares the abstract navigation fragment the
 * host drives: its receive and apply methods pass the host's input on to abstract setters. The
 * factory makes HLCarNaviFragment the concrete fragment.
 */
package com.cytavel.map.navigator.drive

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.amap.api.maps.AMap
import com.cytavel.map.navigator.model.HLBroadcastMode
import com.cytavel.map.navigator.model.HLNaviCarLocation
import com.cytavel.map.navigator.model.HLNaviInfo
import com.cytavel.map.navigator.model.HLNaviParams
import com.cytavel.map.navigator.model.HelloNaviPoi
import com.cytavel.map.navigator.model.NaviOverviewOption

/** The drive page's state, shared by its fragment (which sets it) and activity (which watches it). */
class HLNaviViewModel : ViewModel() {
    /**
     * A true value makes DefaultDriveNaviActivity finish.
     */
    val closeNavi = MutableLiveData<Boolean>()
    val isOverview = MutableLiveData<Boolean>()
    val naviViewMode = MutableLiveData<Int>()
    val broadcastMode = MutableLiveData<HLBroadcastMode>()
    val wayPointArrived = MutableLiveData<Pair<Int, HelloNaviPoi?>>()
    val calculateRouteState = MutableLiveData<Int>()
    val ttsOpen = MutableLiveData<Boolean>()
    /**
     * DefaultDriveNaviActivity reads 0 as an init failure.
     */
    val naviInitState = MutableLiveData<Int>()
    val carLocation = MutableLiveData<HLNaviCarLocation>()
    val naviStartType = MutableLiveData<Int>()
    val arriveDestination = MutableLiveData<Int>()
    val naviText = MutableLiveData<String?>()
    val naviInfo = MutableLiveData<HLNaviInfo>()
    val gpsOpenStatus = MutableLiveData<Int>()
}

/** A car navigation fragment as HLCarNaviBaseActivity drives it. */
abstract class HLCarNaviBaseFragment : Fragment() {

    /**
     * The model is scoped to the activity, not the fragment, so each call returns the same model
     * that DefaultDriveNaviActivity gets with ViewModelProvider(this).
     */
    fun getNaviViewModel(): HLNaviViewModel = ViewModelProvider(requireActivity()).get(HLNaviViewModel::class.java)

    abstract fun getMap(): AMap?
    abstract fun initNavi()
    abstract fun startNavi()
    abstract fun resumeNavi()
    abstract fun stopNavi()
    abstract fun setNaviParams(params: HLNaviParams)
    abstract fun updateBottomMargin(bottomMargin: Int?)
    abstract fun setBusinessInfo(businessInfo: String)
    abstract fun setOverviewOption(overviewOption: NaviOverviewOption)
    abstract fun setEndBitmap(bitmap: Bitmap)
    abstract fun setIsOpenTTSPlay(open: Boolean)
    abstract fun setTtsPause(paused: Boolean)

    /** Params given before the view exists wait for it. */
    fun applyNaviParams(params: HLNaviParams) {
        // Without a view, the params wait for the next onStart. The observer removes itself before
        // applying them, so they are applied once.
        if (view == null) {
            lifecycle.addObserver(object : androidx.lifecycle.DefaultLifecycleObserver {
                override fun onStart(owner: androidx.lifecycle.LifecycleOwner) {
                    lifecycle.removeObserver(this)
                    setNaviParams(params)
                }
            })
        } else {
            setNaviParams(params)
        }
    }

    /** The host's bottom panel height (px): the navigation views sit above it. */
    fun receiveInteger(integer: Int?) = updateBottomMargin(integer)

    /** The host's business info, sent with the navigation's ubt. */
    fun receiveInfo(info: String) = setBusinessInfo(info)

    fun refresh() = resumeNavi()
}

object HLCarNaviFragmentFactory {
    /**
     * Every fragment from this factory comes from HLCarNaviFragment.create().
     */
    fun create(): HLCarNaviBaseFragment = HLCarNaviFragment.create()
}
