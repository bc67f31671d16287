/*
 * Shows a driving-navigation overlay built from two stacked layouts: a normal layout and an
 * intersection ("cross") layout, with only one visible at a time. The layouts are inflated once in
 * onFinishInflate. After that, onNaviInfoUpdate caches the latest NaviInfo and turn icon and
 * repaints only the visible layout, using the normal layout's visibility as the mode flag.
 * showCross and hideCross swap the layouts and repaint from the cache, and lane images go to
 * whichever layout is showing. Once the map loads, the camera is zoomed, the car overlay is
 * created and the map is centered. Both a real arrival and the end of a simulated run invoke the
 * same arrival callback.
 */
package com.cytavel.vehicle.middle.amap.navi.custom

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.view.DriveWayView
import com.cytavel.majia.R
import com.cytavel.vehicle.middle.amap.navi.util.NaviUtil
import com.cytavel.vehicle.middle.amap.navi.view.EcoDriverCarOverlay
import com.cytavel.vehicle.middle.amap.navi.view.EcoDriverNaviBaseView
import com.cytavel.vehicle.middle.amap.navi.view.NextTurnTipView
import com.cytavel.vehicle.middle.amap.navi.view.TrafficProgressBar
import com.cytavel.vehicle.middle.amap.navi.view.ZoomInIntersectionView

/**
 * Description: 导航组件
 */
@Deprecated(message = "测试用，弃用")
class EcoDriverNaviCustomView : EcoDriverNaviBaseView {

    /**
     * Normal-mode overlay; onNaviInfoUpdate and showLaneInfo read its visibility to decide which
     * layout gets the update.
     */
    private lateinit var naviLayout: ViewGroup
    private lateinit var nextRoadDistance: TextView
    private lateinit var nextRoadDistanceUnit: TextView
    private lateinit var nextRoadName: TextView
    private lateinit var remainDistance: TextView//总距离
    private lateinit var remainTimeMinute: TextView//总时间，不到1小时的分钟数，精度为min
    /**
     * Hidden (GONE) together with remainTimeHourUnit when 60 minutes or less remain.
     */
    private lateinit var remainTimeHour: TextView//超过1小时的小时数
    private lateinit var remainTimeHourUnit: TextView//小时单位

    private lateinit var carSpeed: TextView
    private lateinit var nextTurnTip: NextTurnTipView
    private lateinit var driveWayView: DriveWayView
    private lateinit var trafficProgressBar: TrafficProgressBar

    /**
     * Intersection-mode overlay. It is added after naviLayout, so it sits above it, but it starts
     * INVISIBLE.
     */
    private lateinit var crossLayout: ViewGroup
    private lateinit var crossNextRoadDistance: TextView
    private lateinit var crossNextRoadDistanceUnit: TextView
    private lateinit var crossNextRoadName: TextView
    private lateinit var crossCarSpeed: TextView
    private lateinit var crossNextTurnTip: NextTurnTipView
    private lateinit var crossDriveWayView: DriveWayView
    private lateinit var zoomInIntersectionView: ZoomInIntersectionView

    /**
     * Stays null until the first onNaviInfoUpdate. Both update methods return early on null, so
     * switching layouts before any update leaves the newly shown texts unfilled.
     */
    private var lastNaviInfo: NaviInfo? = null //最近一次的导航信息


    /**
     * Turn icon from the latest NaviInfo, shared by both turn-tip views so either layout shows the
     * current icon.
     */
    private var iconBitmap: Bitmap? = null

    /**
     * 导航到达
     */
    private var arriveDestinationCallback: (() -> Unit)? = null

    /**
     * constructor
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * 初始化导航页面的view
     */
    private fun initNaviViews() {
        // With a null parent, the root's layout_ attributes are not applied; the view takes the
        // params that addView gives it.
        naviLayout = LayoutInflater.from(context).inflate(R.layout.ecodriver_map_custom_navi_layout, null) as ViewGroup
        addView(naviLayout)

        // Every field here is lateinit, so any update call made before onFinishInflate throws
        // UninitializedPropertyAccessException.
        nextRoadDistance = naviLayout.findViewById(R.id.text_next_road_distance)
        nextRoadName = naviLayout.findViewById(R.id.text_next_road_name)
        nextTurnTip = naviLayout.findViewById(R.id.icon_next_turn_tip)
        remainDistance = naviLayout.findViewById(R.id.remain_distance)

        remainTimeMinute = naviLayout.findViewById(R.id.remain_time_minute)
        remainTimeHour = naviLayout.findViewById(R.id.remain_time_hour)
        remainTimeHourUnit = naviLayout.findViewById(R.id.remain_time_hour_unit)

        nextRoadDistanceUnit = naviLayout.findViewById(R.id.text_next_road_distance_unit)
        driveWayView = naviLayout.findViewById(R.id.driveWayView)
        trafficProgressBar = naviLayout.findViewById(R.id.trafficProgressBar)
        carSpeed = naviLayout.findViewById(R.id.navi_car_speed)
    }

    /**
     * 更新导航信息
     *
     * @param naviInfo 导航信息
     */
    private fun updateNaviInfo(naviInfo: NaviInfo?) {
        if (naviInfo == null) {
            //导航信息为空就直接return
            return
        }

        // Speed is shown as the raw number, with no unit formatting.
        carSpeed.text = "${naviInfo.currentSpeed}"

        //随导航过程更新已经走的路和未走的路
        val totalDistance = mAMapNavi.naviPath.allLength
        // Fetched on every update and passed to the bar together with the route's total length and
        // the distance left.
        val trafficStatuses = mAMapNavi.getTrafficStatuses(0, 0)

        //更新进度条
        trafficProgressBar.update(totalDistance, naviInfo.pathRetainDistance, trafficStatuses)
        nextTurnTip.setIconBitmap(iconBitmap)
        nextRoadName.text = naviInfo.nextRoadName

        //左侧转向距离需要单位转化
        val distanceDesc = NaviUtil.formatDistance(naviInfo.curStepRetainDistance)
        // formatDistance returns the number and the unit separately; the unit label gets the
        // suffix 后 appended.
        nextRoadDistance.text = distanceDesc.distance
        nextRoadDistanceUnit.text = "${distanceDesc.unit}后"

        //得到时间,分钟
        var remainTimeMinute = naviInfo.pathRetainTime / 60

        // Uses the combined toString form of the formatted distance in a single view, unlike the
        // split next-step fields.
        remainDistance.text = NaviUtil.formatDistance(naviInfo.pathRetainDistance).toString()

        // The minutes come from integer division, so seconds are truncated (119 s gives 1).
        // Example: 7500 s is 125 min, which shows hours 2 and minutes 5. Exactly 60 min (3600–3659
        // s) fails the test and shows "60" with the hour views hidden.
        if (remainTimeMinute > 60) {
            this.remainTimeHour.visibility = View.VISIBLE
            this.remainTimeHourUnit.visibility = View.VISIBLE
            this.remainTimeHour.text = "${remainTimeMinute / 60}"
            //分钟清空已经计算走的时间
            remainTimeMinute %= 60
        } else {
            this.remainTimeHour.visibility = View.GONE
            this.remainTimeHourUnit.visibility = View.GONE
        }
        // Reads the local variable, which holds only the minutes within the hour when the hour
        // views are shown.
        this.remainTimeMinute.text = "$remainTimeMinute"
    }

    /**
     * The cross layout has no remaining-distance, remaining-time or progress-bar fields, so only
     * speed, turn icon, road name and step distance are kept in it.
     */
    private fun initCrossViews() {
        crossLayout = LayoutInflater.from(context).inflate(R.layout.ecodriver_map_custom_navi_layout_corss_mode, null) as ViewGroup
        addView(crossLayout)
        // Starting hidden makes naviLayout the visible layout until showCross runs.
        crossLayout.visibility = View.INVISIBLE
        crossNextRoadDistance = crossLayout.findViewById(R.id.text_next_road_distance_cross)
        crossNextRoadName = crossLayout.findViewById(R.id.text_next_road_name_cross)
        crossNextTurnTip = crossLayout.findViewById(R.id.icon_next_turn_tip_cross)
        zoomInIntersectionView = crossLayout.findViewById(R.id.myZoomInIntersectionViewCross)
        crossNextRoadDistanceUnit = crossLayout.findViewById(R.id.text_next_road_distance_unit_cross)
        crossDriveWayView = crossLayout.findViewById(R.id.driveWayViewCross)
        crossCarSpeed = crossLayout.findViewById(R.id.navi_car_speed_cross)
    }


    /**
     * Cross-mode counterpart of updateNaviInfo, formatting the next-step distance the same way.
     */
    private fun updateCrossNaviInfo(naviInfo: NaviInfo?) {
        if (naviInfo == null) {
            //导航信息为空就直接return
            return
        }
        crossCarSpeed.text = "${naviInfo.currentSpeed}"

        crossNextTurnTip.setIconBitmap(iconBitmap)
        crossNextRoadName.text = naviInfo.nextRoadName
        val distanceDesc = NaviUtil.formatDistance(naviInfo.curStepRetainDistance)
        crossNextRoadDistance.text = distanceDesc.distance
        crossNextRoadDistanceUnit.text = "${distanceDesc.unit}后"
    }


    /**
     * 显示立交桥界面
     *
     * @param aMapNaviCross
     */
    override fun showCross(aMapNaviCross: AMapNaviCross) {
        // Visibility is swapped first so that later onNaviInfoUpdate calls go to the cross layout.
        // The repaint from lastNaviInfo fills it at once instead of waiting for the next update.
        naviLayout.visibility = View.INVISIBLE
        crossLayout.visibility = View.VISIBLE
        updateCrossNaviInfo(lastNaviInfo)
        zoomInIntersectionView.setIntersectionBitMap(aMapNaviCross)
    }

    /**
     * 隐藏立交桥界面
     */
    override fun hideCross() {
        naviLayout.visibility = View.VISIBLE
        crossLayout.visibility = View.INVISIBLE
        // Brings the progress bar and remaining time up to date, since they were not refreshed
        // while the cross layout was showing.
        updateNaviInfo(lastNaviInfo)
    }

    /**
     * 隐藏多车道信息
     */
    override fun hideLaneInfo() {
        // Both lane views are hidden whichever layout is showing, so neither keeps a stale lane
        // image.
        driveWayView.visibility = View.INVISIBLE
        crossDriveWayView.visibility = View.INVISIBLE
    }



    /**
     * 显示多车道信息
     *
     * @param aMapLaneInfo 车道信息
     */
    override fun showLaneInfo(aMapLaneInfo: AMapLaneInfo) {
        super.showLaneInfo(aMapLaneInfo)

        // Only the visible layout's lane view is shown and loaded; the other one keeps its
        // previous visibility.
        val driveWayView = if (naviLayout.visibility == View.VISIBLE) {
            this.driveWayView.visibility = View.VISIBLE
            this.driveWayView
        } else {
            crossDriveWayView.visibility = View.VISIBLE
            crossDriveWayView
        }
        //设置车道信息
        driveWayView.loadDriveWayBitmap(aMapLaneInfo)
    }


    /**
     * 导航到达终点的回调
     */
    override fun onArriveDestination() {
        super.onArriveDestination()
        arriveDestinationCallback?.invoke()
    }

    /**
     * 路径计算成功回调
     */
    override fun onCalculateRouteSuccess(ids: IntArray) {
        super.onCalculateRouteSuccess(ids)
        //2: 模拟导航, 1: 实时导航
        val mode = if (naviByEmulator) {
            2
        } else {
            1
        }
        //引导线路和起始点确定，开始导航
        mAMapNavi.startNavi(mode)
    }

    /**
     * 创建回调
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forwards the lifecycle call to the map view. The load listener captures this view and
        // hands it to the companion's onMapLoaded.
        mAMapNaviView.onCreate(savedInstanceState)
        mAMapNaviView.map.uiSettings.isZoomControlsEnabled = false
        mAMapNaviView.map.setOnMapLoadedListener {
            onMapLoaded(this)
        }
    }

    /**
     * 模拟结束回调
     */
    override fun onEndEmulatorNavi() {
        super.onEndEmulatorNavi()
        // Callers see the end of a simulated run the same way as a real arrival.
        arriveDestinationCallback?.invoke()
    }

    /**
     * 布局解析完毕回调
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initNaviViews()
        initCrossViews()
    }

    /**
     * GPS信号
     */
    override fun onGpsSignalWeak(weak: Boolean) {
    }

    /**
     * 位置更新回调
     */
    override fun onLocationChange(location: AMapNaviLocation) {
        // carOverlay is null until onMapLoaded creates it, so locations that arrive before the map
        // loads draw nothing.
        carOverlay?.draw(mAMapNaviView.map, LatLng(location.coord.latitude, location.coord.longitude), location.bearing)
    }

    /**
     * 导航信息更新回调
     */
    override fun onNaviInfoUpdate(naviInfo: NaviInfo) {
        super.onNaviInfoUpdate(naviInfo)

        // Cached before the visibility check so that a later showCross or hideCross can repaint
        // from it.
        this.lastNaviInfo = naviInfo
        iconBitmap = naviInfo.iconBitmap

        //只更新正在显示的页面就行
        if (naviLayout.visibility == View.VISIBLE) {
            updateNaviInfo(naviInfo)
        } else {
            updateCrossNaviInfo(naviInfo)
        }
    }

    /**
     * 设置导航到达回调
     */
    fun setNaviArriveDestinationListener(callback: () -> Unit) {
        // Only one listener is kept; each call replaces the previous one.
        this.arriveDestinationCallback = callback
    }


    /**
     * 是否显示全程概览
     */
    fun showDisplayOverview(show: Boolean) {
        //2: 全览模式, 1: 锁车模式
        val mode = if (show) 2
        else 1
        // The mode number is passed straight through to the map view.
        mAMapNaviView.setShowMode(mode)
    }

    companion object {

        /**
         * 地图加载完毕回调
         */
        private fun onMapLoaded(naviView: EcoDriverNaviCustomView) {
            // Centering is posted 500 ms later, while zoom and overlay creation happen at once.
            // Handler() binds to the calling thread's Looper.
            Handler().postDelayed({ centerMap(naviView) }, 500)
            naviView.mAMapNaviView.map.moveCamera(CameraUpdateFactory.zoomTo(16f))
            // From here on, onLocationChange draws the car marker.
            naviView.carOverlay = EcoDriverCarOverlay(naviView.context, naviView.mAMapNaviView)
        }


        /**
         * 将地图中心点设置在视图中央
         */
        private fun centerMap(naviView: EcoDriverNaviCustomView) {
            // Example: a 1080×720 view centers at (540, 360). toInt truncates, so a height of 721
            // also gives 360.
            naviView.mAMapNaviView.map.setPointToCenter(naviView.mAMapNaviView.width / 2, (0.5 * naviView.mAMapNaviView.height).toInt())
        }

    }
}
