/*
 * A navigation panel built as a FrameLayout: after XML inflation it stacks a normal guidance panel
 * and an intersection panel, and only one of them is visible at a time. onNaviInfoUpdate caches
 * the latest NaviInfo and the next-turn bitmap, then refreshes whichever panel is showing. The
 * show and hide cross methods swap panels and redraw from that cache, so a swap never waits for
 * the next update. Lane info goes to the visible panel, and both arrival events fire one shared
 * callback. onFinishInflate must run before any other method, because they all dereference the
 * child views with !!.
 */
package com.cytavel.vehicle.middle.amap.navi.custom

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.view.DriveWayView
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.vehicle.middle.amap.navi.util.NaviUtil
import com.cytavel.vehicle.middle.amap.navi.util.formatKilometers
import com.cytavel.vehicle.middle.amap.navi.view.NextTurnTipView
import com.cytavel.vehicle.middle.amap.navi.view.TrafficProgressBar
import com.cytavel.vehicle.middle.amap.navi.view.ZoomInIntersectionView

/**
 * 自定义导航面板
 */
class EcoDriverSCTXCustomView : FrameLayout {

    /**
     * Android calls onFinishInflate only when the view is inflated from XML, so that is the only
     * way the child panels get created.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * These references stay null until onFinishInflate has inflated and bound both layouts.
     */
    private var naviLayout: ViewGroup? = null
    private var nextRoadDistanceText: TextView? = null//下一路口剩余距离
    private var nextRoadDistanceUnitText: TextView? = null//下一路口剩余距离单位
    private var nextRoadNameText: TextView? = null//下一路口名称
    private var remainDistanceText: TextView? = null//剩余距离
    private var remainTimeMinuteText: TextView? = null//剩余时间(单位:分钟)
    private var remainTimeHourText: TextView? = null//剩余时间(单位:小时)
    private var remainTimeHourUnitText: TextView? = null//剩余时间小时单位
    private var naviCarSpeedText: TextView? = null//当前车速
    private var nextTurnTipView: NextTurnTipView? = null//箭头指定view
    private var driveWayView: DriveWayView? = null//车道指定view
    private var trafficProgressBar: TrafficProgressBar? = null//路况进度条
    private var crossLayout: ViewGroup? = null            //路口级图layout
    private var crossNextRoadDistanceText: TextView? = null//路口级图 下一路口剩余距离
    private var crossNextRoadDistanceUnitText: TextView? = null//路口级图 下一路口剩余距离单位
    private var crossNextRoadNameText: TextView? = null//路口级图 下一路口名称
    private var crossCarSpeedText: TextView? = null//路口级图 当前车速
    private var crossNextTurnTipView: NextTurnTipView? = null//路口级图 箭头指定view
    private var crossDriveWayView: DriveWayView? = null//路口级图 车道指定view
    private var crossZoomInIntersectionView: ZoomInIntersectionView? = null//路口级图
    /**
     * Holds the last NaviInfo so a panel swap can fill the newly visible panel at once.
     */
    private var naviInfo: NaviInfo? = null
    /**
     * Built once per update from the info's icon type and shared by both panels' turn views.
     */
    private var iconBitmap: Bitmap? = null
    private var arriveDestinationCallback: (() -> Unit)? = null

    /**
     * The guidance layout is added first and the cross layout second, so the cross layout is drawn
     * on top of it.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        inflateNaviLayout()
        inflateCrossLayout()
    }

    /**
     * 膨胀航迹布局
     */
    private fun inflateNaviLayout() {
        //膨胀布局
        naviLayout = LayoutInflater.from(context)
            .inflate(R.layout.ecodriver_map_custom_navi_layout, null) as ViewGroup
        // The layout is inflated with a null root, so its root layout_ attributes are dropped and
        // addView applies FrameLayout's default params.
        addView(naviLayout)
        //        初始化View
        nextRoadDistanceText = naviLayout!!.findViewById(R.id.text_next_road_distance)
        nextRoadNameText = naviLayout!!.findViewById(R.id.text_next_road_name)
        nextTurnTipView = naviLayout!!.findViewById(R.id.icon_next_turn_tip)
        remainDistanceText = naviLayout!!.findViewById(R.id.remain_distance)
        remainTimeMinuteText = naviLayout!!.findViewById(R.id.remain_time_minute)
        remainTimeHourText = naviLayout!!.findViewById(R.id.remain_time_hour)
        remainTimeHourUnitText = naviLayout!!.findViewById(R.id.remain_time_hour_unit)
        nextRoadDistanceUnitText = naviLayout!!.findViewById(R.id.text_next_road_distance_unit)
        driveWayView = naviLayout!!.findViewById(R.id.driveWayView)
        trafficProgressBar = naviLayout!!.findViewById(R.id.trafficProgressBar)
        naviCarSpeedText = naviLayout!!.findViewById(R.id.navi_car_speed)
    }

    /**
     * 膨胀路口级布局
     */
    private fun inflateCrossLayout() {
        //        膨胀布局
        crossLayout = LayoutInflater.from(context)
            .inflate(R.layout.ecodriver_map_custom_navi_layout_corss_mode, null) as ViewGroup
        addView(crossLayout)
        // The cross layout starts hidden, and other methods pick the target panel by testing
        // naviLayout's visibility.
        crossLayout!!.visibility = View.INVISIBLE
        //        初始化View
        crossNextRoadDistanceText = crossLayout!!.findViewById(R.id.text_next_road_distance_cross)
        crossNextRoadNameText = crossLayout!!.findViewById(R.id.text_next_road_name_cross)
        crossNextTurnTipView = crossLayout!!.findViewById(R.id.icon_next_turn_tip_cross)
        crossZoomInIntersectionView =
            crossLayout!!.findViewById(R.id.myZoomInIntersectionViewCross)
        crossNextRoadDistanceUnitText =
            crossLayout!!.findViewById(R.id.text_next_road_distance_unit_cross)
        crossDriveWayView = crossLayout!!.findViewById(R.id.driveWayViewCross)
        crossCarSpeedText = crossLayout!!.findViewById(R.id.navi_car_speed_cross)
    }

    /**
     * 展示车道信息
     */
    fun showLaneInfo(aMapLaneInfo: AMapLaneInfo) {
        // The if expression makes the chosen DriveWayView visible and yields it, and
        // loadDriveWayBitmap then runs on that view.
        if (naviLayout!!.visibility == View.VISIBLE) {
            driveWayView!!.visibility = View.VISIBLE
            driveWayView!!
        } else {
            crossDriveWayView!!.visibility = View.VISIBLE
            crossDriveWayView!!
        }.loadDriveWayBitmap(aMapLaneInfo)
    }

    /**
     * 隐藏车道信息
     */
    fun hideLaneInfo() {
        // Both lane views are hidden whichever panel is showing, so a swap cannot leave a stale
        // lane image behind.
        driveWayView!!.visibility = View.INVISIBLE
        crossDriveWayView!!.visibility = View.INVISIBLE
    }

    /**
     * 显示路口级模型
     */
    fun showModeCross(bitmap: Bitmap) {
        // The cached info is drawn into the cross panel at once, because it may have been stale
        // while it was hidden.
        naviLayout!!.visibility = View.INVISIBLE
        crossLayout!!.visibility = View.VISIBLE
        updateCrossPanel(naviInfo)
        hideLaneInfo()
        crossZoomInIntersectionView!!.setBitMap(bitmap)
    }

    /**
     * 隐藏路口级模型
     */
    fun hideModeCross(aMapNavi: AMapNavi) {
        naviLayout!!.visibility = View.VISIBLE
        crossLayout!!.visibility = View.INVISIBLE
        // Calls recycleResource on the intersection view before returning to the guidance panel.
        crossZoomInIntersectionView?.recycleResource()
        // Redraws the guidance panel from the cached info; if no update has arrived yet,
        // updateNaviPanel does nothing.
        updateNaviPanel(naviInfo, aMapNavi)
    }

    /**
     * 引导信息更新回调
     */
    fun onNaviInfoUpdate(naviInfo: NaviInfo, aMapNavi: AMapNavi) {
        Logger.log("NaviIconDebug", "currentCrossBitmap 值 $naviInfo} --->" + naviInfo.iconType)
        //获取最新导航信息
        this.naviInfo = naviInfo
        //更新下一步图标
        iconBitmap = nextTurnTipView!!.getBitmapByIconType(naviInfo.iconType)
        Logger.log("NaviIconDebug", "iconType --->" + naviInfo.iconType)
        //更新面板
        if (naviLayout!!.visibility == View.VISIBLE) {
            Logger.log("NaviIconDebug", "if")
            updateNaviPanel(naviInfo, aMapNavi)
        } else {
            Logger.log("NaviIconDebug", "else")
            updateCrossPanel(naviInfo)
        }
    }

    /**
     * 更新航迹面板
     */
    private fun updateNaviPanel(naviInfo: NaviInfo?, aMapNavi: AMapNavi) {
        naviInfo?.also { info ->
            //当前车速
            val currentSpeed = if (info.currentSpeed > 0) info.currentSpeed else 0
            naviCarSpeedText!!.text = "" + currentSpeed
            //获取总长度和路况
            val allLength = aMapNavi.naviPath.allLength
            val trafficStatusList = aMapNavi.getTrafficStatuses(0, 0)
            //更新进度条
            trafficProgressBar!!.update(allLength, info.pathRetainDistance, trafficStatusList)
            //更新下一步图标
            nextTurnTipView!!.setIconBitmap(iconBitmap)
            //更新下一步路名
            nextRoadNameText!!.text = info.nextRoadName
            //更新下一路口距离
            val curStepRetainDistanceModel = NaviUtil.formatDistance(info.curStepRetainDistance)
            nextRoadDistanceText!!.text = curStepRetainDistanceModel.distance
            // The unit from NaviUtil.formatDistance gets the suffix "后" appended.
            nextRoadDistanceUnitText!!.text = curStepRetainDistanceModel.unit + "后"
            //更新剩余时间
            var remainTime = info.pathRetainTime / 60
            //更新剩余距离
            val remainDistanceString: String?
            remainDistanceString = if (info.pathRetainDistance < 1000) {
                findViewById<TextView>(R.id.remain_distance_unit).text = "米"
                "${info.pathRetainDistance}"
            } else {
                findViewById<TextView>(R.id.remain_distance_unit).text = "公里"
                formatKilometers(info.pathRetainDistance)
            }
            remainDistanceText!!.text = remainDistanceString
            // Only times above 60 minutes are split: 62 becomes "1" hour and "2" minutes. Exactly
            // 60 stays as "60" minutes with the hour views GONE.
            if (remainTime > 60) {
                remainTimeHourText!!.visibility = View.VISIBLE
                remainTimeHourUnitText!!.visibility = View.VISIBLE
                val hours = remainTime / 60
                remainTimeHourText!!.text = "$hours"
                remainTime %= 60
            } else {
                remainTimeHourText!!.visibility = View.GONE
                remainTimeHourUnitText!!.visibility = View.GONE
            }
            remainTimeMinuteText!!.text = "$remainTime"
        }
    }

    /**
     * 更新模型面板
     */
    private fun updateCrossPanel(naviInfo: NaviInfo?) {
        // With no NaviInfo yet, the cross panel keeps whatever it last showed.
        if (naviInfo == null) return
        //当前车速
        crossCarSpeedText!!.text = "" + naviInfo.currentSpeed
        // 更新下一步图标
        crossNextTurnTipView!!.setIconBitmap(iconBitmap)
        //更新下一步路名
        crossNextRoadNameText!!.text = naviInfo.nextRoadName
        //更新下一路口距离
        val curStepRetainDistanceModel = NaviUtil.formatDistance(naviInfo.curStepRetainDistance)
        crossNextRoadDistanceText!!.text = curStepRetainDistanceModel.distance
        crossNextRoadDistanceUnitText!!.text = curStepRetainDistanceModel.unit + "后"
    }

    fun onCalculateRouteSuccess(ids: IntArray) {}
    fun onLocationChange(location: AMapNaviLocation) {

    }

    /**
     * Works like showModeCross, but the intersection view gets its image from an AMapNaviCross
     * rather than a ready Bitmap.
     */
    fun showCross(aMapNaviCross: AMapNaviCross) {
        naviLayout!!.visibility = View.INVISIBLE
        crossLayout!!.visibility = View.VISIBLE
        updateCrossPanel(naviInfo)
        hideLaneInfo()
        crossZoomInIntersectionView!!.setIntersectionBitMap(aMapNaviCross)
    }

    /**
     * Same swap back as hideModeCross: release the intersection view's resources, then redraw the
     * guidance panel from the cache.
     */
    fun hideCross(aMapNavi: AMapNavi) {
        naviLayout!!.visibility = View.VISIBLE
        crossLayout!!.visibility = View.INVISIBLE
        crossZoomInIntersectionView?.recycleResource()
        updateNaviPanel(naviInfo, aMapNavi)
    }

    fun showDisplayOverview(show: Boolean) {}

    /**
     * The end of emulated navigation and a real arrival both fire the same callback; nothing
     * happens if none is registered.
     */
    fun onEndEmulatorNavi() {
        arriveDestinationCallback?.invoke()
    }

    fun onArriveDestination() {
        arriveDestinationCallback?.invoke()
    }

    /**
     * Only one listener is kept, so each call replaces the previous one.
     */
    fun setNaviArriveDestinationListener(callback: () -> Unit) {
        this.arriveDestinationCallback = callback
    }
}
