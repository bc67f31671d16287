/*
 * Shows turn-by-turn guidance as two overlapping child panels, a normal panel and an
 * enlarged-intersection panel, with only one visible at a time. Both panels are inflated and added
 * in onFinishInflate, so all view fields stay null, and every update silently does nothing, unless
 * this view is inflated from XML. refreshNaviInfo first picks the next-turn icon, using pickup or
 * destination icons for waypoint turns, then updates the traffic bar and writes the same turn text
 * into both panels, so switching panels never shows stale values. The show/hide cross methods swap
 * which panel is visible, and lane guidance goes to whichever panel is visible. Speed text and
 * speed-limit colouring share the last speed stored by refreshSpeed, so that call must come first.
 */
package com.cytavel.vehiclemap.component.navi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviPath
import com.amap.api.navi.model.NaviInfo
import com.amap.sctx.WayPointInfo
import com.cytavel.majia.R
import com.cytavel.map.navigator.model.HLLaneInfo
import com.cytavel.map.navigator.model.LaneInfo
import com.cytavel.map.navigator.widget.drivewayview.HLDriveWayView
import com.cytavel.vehicle.middle.amap.navi.util.NaviUtil
import com.cytavel.vehicle.middle.amap.navi.util.formatKilometers
import com.cytavel.vehicle.middle.amap.navi.view.NextTurnTipView
import com.cytavel.vehicle.middle.amap.navi.view.TrafficProgressBar
import com.cytavel.vehicle.middle.amap.navi.view.ZoomInIntersectionView

internal class VehicleNaviCustomView : FrameLayout {

    private var mainLayout: ViewGroup? = null

    /**
     * Only the first entry is read. Null or empty means the normal turn icons are used. It is set
     * by refreshWaypointInfo and read on the next refreshNaviInfo.
     */
    private var mWaypointInfoList: List<WayPointInfo>? = null

    /**
     * Starts at -1 so the first refreshSpeed with any other value writes the text. Before any
     * speed arrives, exceedTheSpeedLimit compares -1 against the limit, so for a non-negative
     * limit it picks the normal colours.
     */
    private var currentSpeed = -1F

    private var nextRoadDistance: TextView? = null
    private var nextRoadDistanceUnit: TextView? = null

    private var nextRoadName: TextView? = null

    private var nextTurnTipView: NextTurnTipView? = null

    private var remainDistance: TextView? = null
    private var remainTimeMinute: TextView? = null
    private var remainTimeHour: TextView? = null
    private var remainTimeHourUnit: TextView? = null

    private var carSpeed: TextView? = null

    private var driveWayView: HLDriveWayView? = null

    private var zoomInIntersectionView: ZoomInIntersectionView? = null


    private var trafficProgressBar: TrafficProgressBar? = null

    private var crossLayout: ViewGroup? = null

    private var crossNextRoadDistance: TextView? = null
    private var crossNextRoadDistanceUnit: TextView? = null

    private var crossNextRoadName: TextView? = null
    private var crossCarSpeed: TextView? = null

    private var crossNextTurnTipView: NextTurnTipView? = null

    private var crossDriveWayView: HLDriveWayView? = null

    private var remainDistanceUnit: TextView? = null

    private var carSpeedUnit: TextView? = null
    private var crossCarSpeedUnit: TextView? = null

    private var carSpeedLayout: RelativeLayout? = null
    private var crossCarSpeedLayout: RelativeLayout? = null

    private val mColorFF0B82F1 by lazy { Color.parseColor("#FF0B82F1") }

    /**
     * Computed once per refreshNaviInfo and applied to both panels' turn icons, so both panels
     * show the same icon.
     */
    private var nextTurnIconBitmap: Bitmap? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 获取拼车途径点Bitmap
     */
    private fun getWaypointIconBitmap(
        waypointInfoList: List<WayPointInfo>?,
        nextTurnTipView: NextTurnTipView?,
        iconType: Int
    ): Bitmap? {
        // The waypoint icons replace the turn icon only when the icon type equals the waypoint
        // constant and a waypoint list exists. For example, a first waypoint of type 0 gives the
        // pickup icon, type 1 gives the destination icon, and any other type falls back to the tip
        // view's own icon for that type. A new bitmap is decoded from resources on every call.
        return if (waypointInfoList != null && waypointInfoList.isNotEmpty() && VehicleNaviFragment.ICON_TYPE_WAYPOINT == iconType) {
            when (waypointInfoList[0].type) {
                0 -> BitmapFactory.decodeResource(resources, R.drawable.vehicle_map_waypoint_pickup)
                1 -> BitmapFactory.decodeResource(resources, R.drawable.vehicle_map_waypoint_destination)
                else -> nextTurnTipView?.getBitmapByIconType(iconType)
            }
        } else {
            nextTurnTipView?.getBitmapByIconType(iconType)
        }
    }

    private fun inflateNormalLayout() {
        // The panel is inflated without attaching to the root, then added explicitly below. Both
        // panels are children of this FrameLayout and overlap, and visibility alone decides which
        // one shows.
        mainLayout = LayoutInflater.from(context).inflate(
            R.layout.vehicle_custom_navi_view_new,
            this,
            false
        ) as? ViewGroup
        mainLayout?.let {
            addView(it)

            nextRoadDistance = it.findViewById(R.id.text_next_road_distance)
            nextRoadName = it.findViewById(R.id.text_next_road_name)
            nextTurnTipView = it.findViewById(R.id.icon_next_turn_tip)

            remainDistance = it.findViewById(R.id.remain_distance)
            remainTimeMinute = it.findViewById(R.id.remain_time_minute)

            remainTimeHour = it.findViewById(R.id.remain_time_hour)
            remainTimeHourUnit = it.findViewById(R.id.remain_time_hour_unit)
            nextRoadDistanceUnit = it.findViewById(R.id.text_next_road_distance_unit)
            driveWayView = it.findViewById(R.id.driveWayView)
            trafficProgressBar = it.findViewById(R.id.trafficProgressBar)

            carSpeed = it.findViewById(R.id.navi_car_speed)
            remainDistanceUnit = it.findViewById(R.id.remain_distance_unit)

            carSpeedLayout = it.findViewById(R.id.navi_car_speed_layout)
            carSpeedUnit = it.findViewById(R.id.navi_car_speed_unit)
        }
    }

    private fun updateTrafficProgress(naviPath: AMapNaviPath?, naviInfo: NaviInfo) {
        // With a null path the bar keeps its previous state.
        naviPath?.let {
            trafficProgressBar?.update(it.allLength, naviInfo.pathRetainDistance, it.trafficStatuses)
        }
    }

    private fun updateNormalInfo(naviInfo: NaviInfo) {
        nextTurnTipView?.setIconBitmap(nextTurnIconBitmap)
        nextRoadName?.text = naviInfo.nextRoadName

        val nextDistanceDesc = NaviUtil.formatDistance(naviInfo.curStepRetainDistance)
        nextRoadDistance?.text = nextDistanceDesc.distance
        // The formatted unit gets the suffix "后", so it reads as the distance until the next
        // manoeuvre.
        nextRoadDistanceUnit?.text = "${nextDistanceDesc.unit}后"

        // 设置返回的剩余距离、时间
        var allDistance = naviInfo.pathRetainDistance
        var allTime = naviInfo.pathRetainTime
        val viaInfoList = naviInfo.toViaInfo

        // When via-points exist, the remaining distance and time describe the leg to the first
        // via-point, not to the final destination.
        if (viaInfoList != null && viaInfoList.isNotEmpty()) {
            allDistance = viaInfoList[0].distance
            allTime = viaInfoList[0].time
        }

        // Below 1000 the raw metre count is shown with "米". For example, 850 shows "850". From
        // 1000 up, formatKilometers formats the value and the unit is "公里".
        remainDistanceUnit?.text = if (allDistance < 1000) {
            "米"
        } else {
            "公里"
        }
        remainDistance?.text = if (allDistance < 1000) {
            "$allDistance"
        } else {
            formatKilometers(allDistance)
        }

        // allTime is divided by 60 to give minutes, and the result is raised to at least 1, so 30
        // remaining seconds still shows 1 minute.
        val leftMinute = (allTime / 60).coerceAtLeast(1)

        // Only totals above 60 minutes are split. For example, 7500 s gives 125 min, shown as 2 h
        // 5 min, while exactly 60 min stays in the minutes-only branch.
        if (leftMinute > 60) {
            remainTimeHour?.visibility = View.VISIBLE
            remainTimeHourUnit?.visibility = View.VISIBLE
            remainTimeHour?.text = (leftMinute / 60).toString()
            remainTimeMinute?.text = (leftMinute % 60).toString()
        } else {
            remainTimeHour?.visibility = View.GONE
            remainTimeHourUnit?.visibility = View.GONE
            remainTimeMinute?.text = (leftMinute).toString()
        }

    }

    private fun inflateCrossLayout() {
        crossLayout = LayoutInflater.from(context).inflate(
            R.layout.vehicle_custom_navi_view_corss,
            this,
            false
        ) as? ViewGroup
        crossLayout?.let {
            addView(it)

            // The cross panel starts hidden. INVISIBLE keeps it laid out, so showing it later
            // needs no relayout.
            it.visibility = View.INVISIBLE

            crossNextRoadDistance = it.findViewById(R.id.text_next_road_distance_cross)
            crossNextRoadName = it.findViewById(R.id.text_next_road_name_cross)
            crossNextTurnTipView = it.findViewById(R.id.icon_next_turn_tip_cross)
            zoomInIntersectionView = it.findViewById(R.id.myZoomInIntersectionViewCross)

            crossNextRoadDistanceUnit = it.findViewById(R.id.text_next_road_distance_unit_cross)
            crossDriveWayView = it.findViewById(R.id.driveWayViewCross)

            crossCarSpeed = it.findViewById(R.id.navi_car_speed_cross)
            crossCarSpeedLayout = it.findViewById(R.id.navi_car_speed_cross_layout)
            crossCarSpeedUnit = it.findViewById(R.id.navi_car_speed_cross_unit)
        }
    }

    /**
     * The cross panel gets the same turn fields as the normal panel on every refresh, so it is
     * already current whenever it is shown.
     */
    private fun updateCrossInfo(naviInfo: NaviInfo) {
        crossNextTurnTipView?.setIconBitmap(nextTurnIconBitmap)
        crossNextRoadName?.text = naviInfo.nextRoadName
        var nextDistanceDesc = NaviUtil.formatDistance(naviInfo.curStepRetainDistance)
        crossNextRoadDistance?.text = nextDistanceDesc.distance
        crossNextRoadDistanceUnit?.text = "${nextDistanceDesc.unit}后"
    }

    /**
     * Lanes are hidden before the swap. Lane info that arrives later goes to the cross panel,
     * because showLaneInfo checks whether the main panel is visible.
     */
    fun showCross(aMapNaviCross: AMapNaviCross) {
        mainLayout?.visibility = View.INVISIBLE
        crossLayout?.visibility = View.VISIBLE

        //隐藏道路连续引导
        hideLaneInfo()

        zoomInIntersectionView?.setIntersectionBitMap(aMapNaviCross)
    }

    fun showModeCross(modeCrossBitmap: Bitmap) {
        mainLayout?.visibility = View.INVISIBLE
        crossLayout?.visibility = View.VISIBLE

        //隐藏道路连续引导
        hideLaneInfo()
        zoomInIntersectionView?.setBitMap(modeCrossBitmap)
    }

    fun hideModeCross() {
        crossLayout?.visibility = View.INVISIBLE
        mainLayout?.visibility = View.VISIBLE

        // Releases the intersection image when leaving the cross view. A later show call supplies
        // a new image.
        zoomInIntersectionView?.recycleResource()
    }

    fun hideCross() {
        mainLayout?.visibility = View.VISIBLE
        crossLayout?.visibility = View.INVISIBLE

        zoomInIntersectionView?.recycleResource()
    }

    /**
     * The SDK lane data is copied into the app's own lane model before drawing.
     */
    fun showLaneInfo(aMapLaneInfo: AMapLaneInfo) {

        val laneInfo = LaneInfo().apply {
            backLane = aMapLaneInfo.backgroundLane
            frontLane = aMapLaneInfo.frontLane
            laneCount = aMapLaneInfo.laneCount
        }

        val hlLaneInfo = HLLaneInfo(laneInfo)

        // If the main panel is missing or hidden, the cross panel's lane view is used instead.
        if (mainLayout?.visibility == View.VISIBLE) {
            driveWayView?.visibility = View.VISIBLE
            driveWayView?.loadDriveWayBitmap(hlLaneInfo)
        } else {
            crossDriveWayView?.visibility = View.VISIBLE
            crossDriveWayView?.loadDriveWayBitmap(hlLaneInfo)
        }
    }

    fun hideLaneInfo() {
        driveWayView?.visibility = View.INVISIBLE
        crossDriveWayView?.visibility = View.INVISIBLE
    }

    /**
     * 初始化完成View
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // The normal panel is added first, so the cross panel is stacked above it.
        inflateNormalLayout()
        inflateCrossLayout()
    }

    fun refreshSpeed(speed: Float) {
        // Exact float equality skips redundant text updates when the same speed is reported again.
        if (currentSpeed == speed) {
            return
        }
        currentSpeed = speed
        // The speed is truncated, not rounded. For example, 59.9 is shown as "59".
        val intSpeed = speed.toInt().toString()
        crossCarSpeed?.text = intSpeed
        carSpeed?.text = intSpeed
    }

    fun refreshNaviInfo(naviInfo: NaviInfo, naviPath: AMapNaviPath) {
        nextTurnIconBitmap = getWaypointIconBitmap(mWaypointInfoList, nextTurnTipView, naviInfo.iconType)
        updateTrafficProgress(naviPath, naviInfo)
        updateNormalInfo(naviInfo)
        updateCrossInfo(naviInfo)
    }

    fun refreshWaypointInfo(carpoolWaypointInfoList: List<WayPointInfo>?) {
        mWaypointInfoList = carpoolWaypointInfoList
    }

    fun exceedTheSpeedLimit(speedLimit: Int) {
        val speedLayoutDrawableId: Int
        // Compares the truncated last stored speed. For example, 60.7 against a limit of 60 gives
        // 60 > 60, which is false, so the normal colours are used, while 61.2 turns the text red.
        if (currentSpeed.toInt() > speedLimit) {//超速
            crossCarSpeed?.setTextColor(Color.RED)
            carSpeed?.setTextColor(Color.RED)

            carSpeedUnit?.setTextColor(Color.RED)
            crossCarSpeedUnit?.setTextColor(Color.RED)

            speedLayoutDrawableId = R.drawable.vehicle_navi_exceed_speed_bg
            carSpeedLayout?.setBackgroundResource(R.drawable.vehicle_navi_exceed_speed_bg)
        } else {
            crossCarSpeed?.setTextColor(mColorFF0B82F1)
            carSpeed?.setTextColor(mColorFF0B82F1)

            carSpeedUnit?.setTextColor(mColorFF0B82F1)
            crossCarSpeedUnit?.setTextColor(mColorFF0B82F1)

            speedLayoutDrawableId = R.drawable.eco_driver_navi_speed_bg
            carSpeedLayout?.setBackgroundResource(R.drawable.eco_driver_navi_speed_bg)
        }

        // The cross panel's background follows the same branch result as the main panel's
        // background.
        crossCarSpeedLayout?.setBackgroundResource(speedLayoutDrawableId)
    }
}
