/*
 * Runs one walking or riding navigation session with the AMap navigation SDK, from route
 * calculation to an arrival summary. onCreate reads the start and end POIs and the mode flags from
 * the intent, then styles the inherited naviView. When onInitNaviSuccess fires, a fine-location
 * permission request leads to a walk or ride route calculation. A successful calculation starts
 * guidance and saves the path coordinates in naviPoints. Guidance updates fill the turn text, and
 * arrival shows the end page, which reuses naviPoints to draw the route. Start, arrival, failure
 * and finish events go to the callback from RideNaviPage, null-safely, and the activity registers
 * there in onCreate and unregisters in onDestroy.
 */
package com.cytavel.map.navigator.ride

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.navi.enums.NaviType
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.navi.model.RouteOverlayOptions
import com.cytavel.majia.R
import com.cytavel.map.navigator.TestValue
import com.cytavel.map.navigator.init.InitDataHolder
import com.cytavel.map.navigator.model.HelloNaviPoi
import com.cytavel.map.navigator.model.RoadAction
import com.cytavel.map.navigator.utils.DensityUtils
import com.cytavel.map.navigator.utils.HelloZoomButtonView
import com.cytavel.map.navigator.utils.NaviUtil
import com.cytavel.map.navigator.utils.ToastManager
import com.cytavel.map.navigator.utils.gone
import com.cytavel.map.navigator.utils.invisible
import com.cytavel.map.navigator.utils.visible
import com.cytavel.map.navigator.utils.visibleIf
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

class RideRouteCalculateActivity : BaseActivity() {

    /**
     * Filled from the "start" and "end" extras. Both must be non-null before a route is requested
     * or the end page is shown.
     */
    private var startPoi: HelloNaviPoi? = null
    private var endPoi: HelloNaviPoi? = null
    /**
     * Set only by showEndNaviPage. onRestart reads it to re-frame the finished route.
     */
    private var endNaviShown = false
    /**
     * Chooses the walk or ride route call, the mode and brand images, and the label sent with the
     * page tracking events.
     */
    private var walkMode = false
    private var routePolyline: Polyline? = null
    private var autoFinish = false
    private var endNotice = ""
    /**
     * Starts locked and then follows the SDK through onLockMap. It decides what the map option
     * button does and what it says.
     */
    private var mapLocked = true
    private val pageName = "navigation.page"
    private val source = "platform"
    /**
     * Filled when a route is calculated and read by drawRoutePolyline on the end page.
     */
    private val naviPoints = mutableListOf<NaviLatLng>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_basic_navi)
        endNaviShown = false
        RideNaviPage.attachActivity(this)
        setImmersiveStatusBar()
        startPoi = intent.getSerializableExtra("start") as? HelloNaviPoi
        endPoi = intent.getSerializableExtra("end") as? HelloNaviPoi
        // Missing extras fall back to false or empty, so ride mode is the default.
        walkMode = intent.getBooleanExtra(RideNaviPage.getWalkModeKey(), false)
        endNotice = intent.getStringExtra(RideNaviPage.getEndNoticeKey()) ?: ""
        autoFinish = intent.getBooleanExtra("auto_finish", false)
        // An empty notice leaves the layout's own text in tvEndNotice.
        if (endNotice.isNotEmpty()) {
            findViewById<TextView>(R.id.tvEndNotice).text = endNotice
        }
        if (walkMode) {
            findViewById<ImageView>(R.id.ivMode).setImageResource(R.drawable.navi_walk_mode)
            findViewById<ImageView>(R.id.brandIv).setImageResource(R.drawable.navi_walk_brand_bg)
        } else {
            findViewById<ImageView>(R.id.ivMode).setImageResource(R.drawable.navi_ride_mode)
            findViewById<ImageView>(R.id.brandIv).setImageResource(R.drawable.navi_ride_brand_bg)
        }
        // Paired with trackPageEnd in onDestroy, which sends the same mode label.
        InitDataHolder.getInstance().getUbtLogManager()?.trackPageStart(pageName, source, "navigation_type", (if (walkMode) "步行导航" else "骑行导航"))
        naviView = findViewById(R.id.navi_view)
        naviView.onCreate(savedInstanceState)
        // This activity is the view listener, so callbacks such as onLockMap and
        // onNaviViewShowMode arrive here.
        naviView.setAMapNaviViewListener(this)
        checkMediaVolume()
        val mAMapNaviViewOptions = naviView.viewOptions
        val routeOverlayOptions = RouteOverlayOptions()
        routeOverlayOptions.setNormalRoute(BitmapFactory.decodeResource(resources, R.drawable.navi_icon_normal_route))
        // Width and insets are given in dp and converted to pixels. The rect is 20dp at each side,
        // 228dp at the top and 130dp at the bottom, in Rect's left, top, right, bottom order.
        routeOverlayOptions.lineWidth = DensityUtils.dp2px(this, 24f).toFloat()
        routeOverlayOptions.rect = Rect(DensityUtils.dp2px(this, 20f), DensityUtils.dp2px(this, 228f), DensityUtils.dp2px(this, 20f), DensityUtils.dp2px(this, 130f))
        mAMapNaviViewOptions.routeOverlayOptions = routeOverlayOptions
        mAMapNaviViewOptions.tilt = 30
        // A new ARGB_8888 bitmap starts fully transparent, so this 1x1 image hides the start-point
        // icon.
        mAMapNaviViewOptions.setStartPointBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        mAMapNaviViewOptions.setEndPointBitmap(BitmapFactory.decodeResource(resources, R.drawable.navi_icon_end))
        mAMapNaviViewOptions.carBitmap = BitmapFactory.decodeResource(resources, R.drawable.navi_icon_arrow)
        // Places the car at the horizontal centre, 70% of the way down the view.
        mAMapNaviViewOptions.setPointToCenter(0.5, 0.7)
        mAMapNaviViewOptions.fourCornersBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_navi_four_corners)
        // Hides the view's built-in layout, so the panels in activity_basic_navi form the whole
        // UI.
        mAMapNaviViewOptions.setLayoutVisible(false)
        mAMapNaviViewOptions.setAutoLockCar(true)
        // After 10000 ms without interaction the view locks back onto the car. The lock change
        // then reaches onLockMap.
        mAMapNaviViewOptions.setLockMapDelayed(10000)
        // The options are assigned back so that the changes take effect.
        naviView.viewOptions = mAMapNaviViewOptions

        naviView.setLazyNextTurnTipView(findViewById(R.id.nextTurnTipView))
        naviView.setLazyZoomButtonView(findViewById<HelloZoomButtonView>(R.id.myZoomButtonView))
        // Sets the first label to match mapLocked = true, before any onLockMap call.
        updateMapOptionMenu(mapLocked)
        findViewById<TextView>(R.id.tvMapOptionMenu).setOnClickListener { onMapOptionMenuClick(it) }
        findViewById<TextView>(R.id.tvExit).setOnClickListener { onExitClick(it) }
        findViewById<TextView>(R.id.tvConfirmExit).setOnClickListener { onConfirmExitClick(it) }
        findViewById<TextView>(R.id.tvExitNotNow).setOnClickListener { onExitNotNowClick(it) }
        findViewById<ImageView>(R.id.ivNaviModeSwitch).setOnClickListener { onNaviModeSwitchClick(it) }
        findViewById<ImageView>(R.id.ivLeftBack).setOnClickListener { onBackClick(it) }
    }

    /**
     * The back arrow skips the exit confirmation. It still goes through the overridden finish, so
     * onNaviFinished is sent.
     */
    private fun onBackClick(v: View) {
        finish()
    }

    /**
     * From Lollipop on, content draws under a transparent status bar. From M on, the
     * light-status-bar flag is added as well. Older versions only get the translucent status flag.
     */
    private fun setImmersiveStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
            window.statusBarColor = Color.TRANSPARENT
        } else {
            val attributes = window.attributes
            val flagTransLucent = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            attributes.flags = flagTransLucent or attributes.flags
        }
    }

    private fun onNaviModeSwitchClick(v: View) {
        toggleNaviMode()
    }

    /**
     * Flips naviView.naviMode between 1 and 0. The icon is set to the resource named for the other
     * mode.
     */
    private fun toggleNaviMode() {
        if (naviView.naviMode == 1) {
            naviView.naviMode = 0
            findViewById<ImageView>(R.id.ivNaviModeSwitch).setImageResource(R.drawable.navi_icon_change_to_card_up_mode)
        } else {
            naviView.naviMode = 1
            findViewById<ImageView>(R.id.ivNaviModeSwitch).setImageResource(R.drawable.navi_icon_change_to_north_mode)
        }
    }

    /**
     * While locked, a tap shows the whole route. Otherwise it returns to the car. The button label
     * changes only when onLockMap reports the new state.
     */
    private fun onMapOptionMenuClick(v: View) {
        if (mapLocked) {
            InitDataHolder.getInstance().getUbtLogManager()?.trackClick("view.full.route", source, pageName)
            naviView.displayOverview()
        } else {
            InitDataHolder.getInstance().getUbtLogManager()?.trackClick("return.to.current.position", source, pageName)
            naviView.recoverLockMode()
        }
    }

    private fun onExitClick(v: View) {
        InitDataHolder.getInstance().getUbtLogManager()?.trackClick("exit.navigation", source, pageName)
        showConfirmExitPanel()
    }

    private fun onConfirmExitClick(v: View) {
        InitDataHolder.getInstance().getUbtLogManager()?.trackClick("confirm.exit.navigation", source, pageName)
        // Guidance is stopped before the activity closes. The overridden finish then sends
        // onNaviFinished.
        mAMapNavi.stopNavi()
        finish()
    }

    private fun onExitNotNowClick(v: View) {
        // The tracking key is passed exactly as written.
        InitDataHolder.getInstance().getUbtLogManager()?.trackClick("APP_\u5bfc\u822a\u9875\u9762_\u6682\u4e0d\u9000\u51fa\u6309\u94ae", source, pageName)
        hideConfirmExitPanel()
    }

    /**
     * This panel and rlMapOptContainer swap visibility, so only one of them shows at a time.
     */
    private fun showConfirmExitPanel() {
        findViewById<RelativeLayout>(R.id.rlMapOptContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rlConfirmExit).visibility = View.VISIBLE
    }

    private fun hideConfirmExitPanel() {
        findViewById<RelativeLayout>(R.id.rlMapOptContainer).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.rlConfirmExit).visibility = View.GONE
    }

    /**
     * Only onRestart calls this, through a posted Runnable.
     */
    private fun showOverviewRoute(activity: RideRouteCalculateActivity) {
        activity.naviView.displayOverview()
    }

    override fun onRestart() {
        super.onRestart()
        if (endNaviShown) {
            // Posted to the view's queue, so the overview runs after the view's pending work once
            // the user comes back to a finished trip.
            naviView.post(Runnable {
                showOverviewRoute(this)
            })
        }
    }

    /**
     * On the end page, back calls super.finish() directly, which skips the overridden finish and
     * its onNaviFinished call. Otherwise back toggles the exit panel: the first press shows it and
     * the next press hides it.
     */
    override fun onBackPressed() {
        if (findViewById<FrameLayout>(R.id.flEndNaviContainer).visibility == View.VISIBLE) {
            super.finish()
        } else {
            if (findViewById<RelativeLayout>(R.id.rlMapOptContainer).visibility == View.VISIBLE) {
                showConfirmExitPanel()
            } else {
                hideConfirmExitPanel()
            }
        }
    }

    /**
     * Every finish call in this class passes through here except the end-page branch of
     * onBackPressed. The callback is told before the activity closes.
     */
    override fun finish() {
        RideNaviPage.getNaviCallback()?.onNaviFinished()
        super.finish()
    }

    override fun onDestroy() {
        // Unregisters from RideNaviPage before tearing down, so it pairs with attachActivity in
        // onCreate.
        RideNaviPage.detachActivity()
        InitDataHolder.getInstance().getUbtLogManager()?.trackPageEnd(pageName, source, "navigation_type", (if (walkMode) "步行导航" else "骑行导航"))
        super.onDestroy()
    }

    /**
     * onInitNaviSuccess requests permission only when both POIs are non-null, so the !! reads hold
     * here. The granted list is not used.
     */
    private fun onLocationPermissionGranted(activity: RideRouteCalculateActivity, list: List<String>) {
        if (activity.walkMode) {
            mAMapNavi.calculateWalkRoute(NaviLatLng(activity.startPoi!!.getLat(), activity.startPoi!!.getLon()), NaviLatLng(activity.endPoi!!.getLat(), activity.endPoi!!.getLon()))
        } else {
            mAMapNavi.calculateRideRoute(NaviLatLng(activity.startPoi!!.getLat(), activity.startPoi!!.getLon()), NaviLatLng(activity.endPoi!!.getLat(), activity.endPoi!!.getLon()))
        }
    }

    /**
     * Refusing location ends the page, and the overridden finish reports onNaviFinished.
     */
    private fun onLocationPermissionDenied(activity: RideRouteCalculateActivity, list: List<String>) {
        activity.finish()
    }

    override fun onInitNaviSuccess() {
        super.onInitNaviSuccess()
        try {
            // If either POI is missing, no route is requested and the page stays open with no
            // route. Exceptions thrown while building or starting the request are printed and
            // swallowed.
            if (startPoi != null && endPoi != null) {
                var activity = this
                AndPermission.with(activity).runtime().permission("android.permission.ACCESS_FINE_LOCATION").onGranted(Action<List<String>> { permission -> onLocationPermissionGranted(activity, permission) }).onDenied(Action<List<String>> { permission -> onLocationPermissionDenied(activity, permission) }).start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports the failure but leaves the activity open.
     */
    override fun onInitNaviFailure() {
        RideNaviPage.getNaviCallback()?.onNaviFailed()
    }

    override fun onNaviPrepared() {

    }

    override fun onStartNavi(type: Int) {
        RideNaviPage.getNaviCallback()?.onNaviStarted()
    }

    override fun onCalculateRouteSuccess(aMapCalcRouteResult: AMapCalcRouteResult) {

    }

    /**
     * Reports the failure, shows a toast and closes. Through the overridden finish, onNaviFinished
     * is sent as well.
     */
    override fun onCalculateRouteFailure(errorInfo: Int) {
        super.onCalculateRouteFailure(errorInfo)
        RideNaviPage.getNaviCallback()?.onNaviFailed()
        ToastManager.showToast(this, "算路失败，请检查起终点经纬度")
        finish()
    }

    override fun onCalculateRouteSuccess(ids: IntArray?) {
        super.onCalculateRouteSuccess(ids)
        // TestValue.isEmulatorNavi() chooses simulated guidance over GPS. Simulated runs end in
        // onEndEmulatorNavi.
        mAMapNavi.startNavi(if (TestValue.isEmulatorNavi()) NaviType.EMULATOR else NaviType.GPS)
        mAMapNavi.startSpeak()
        findViewById<LinearLayout>(R.id.llRouteInfoContainer).visibility = View.VISIBLE
        // The list is cleared first, so a later success replaces the coordinates instead of adding
        // to them.
        naviPoints.clear()
        naviPoints.addAll(mAMapNavi.naviPath.coordList)
    }

    /**
     * A null update is ignored. Each update resets tvNoticeLeft to the normal colour, which undoes
     * the red set by onReCalculateRouteForYaw, then writes the remaining distance and time.
     */
    override fun onNaviInfoUpdate(naviInfo: NaviInfo?) {
        if (naviInfo != null) {
            findViewById<TextView>(R.id.tvNoticeLeft).setTextColor(resources.getColor(R.color.navi_color_w))
            findViewById<TextView>(R.id.tvNoticeLeft).text = getString(R.string.navi_str_distance_surplus) + NaviUtil.formatDistance(naviInfo.getPathRetainDistance()) + "    " + NaviUtil.formatTime(naviInfo.pathRetainTime)
            val roadAction = RoadAction(naviInfo.iconType)
            // Both lines are made visible on every update because the branches below hide one or
            // the other. Without this, a line hidden once would stay hidden.
            findViewById<TextView>(R.id.textRoadTop).visible()
            findViewById<TextView>(R.id.textRoadBelow).visible()
            if (roadAction.isStraight) {
                // For straight steps the layout depends on the step distance. At 120 the top line
                // names the current road and the bottom line shows the action and distance. At 30
                // the top line shows the distance with the straight-ahead prompt and the bottom
                // line names the next road.
                if (naviInfo.getCurStepRetainDistance() >= 50) {
                    // A road equal to the no-name string resource is hidden rather than shown by
                    // name.
                    if (getString(R.string.navi_str_no_name_road) == naviInfo.getCurrentRoadName()) {
                        findViewById<TextView>(R.id.textRoadTop).gone()
                    } else {
                        findViewById<TextView>(R.id.textRoadTop).text = "沿" + naviInfo.getCurrentRoadName()
                    }
                    findViewById<TextView>(R.id.textRoadBelow).text = roadAction.actionText + NaviUtil.formatDistance(naviInfo.getCurStepRetainDistance())
                } else {
                    findViewById<TextView>(R.id.textRoadTop).text = (NaviUtil.formatDistance(naviInfo.getCurStepRetainDistance()) + "后" + " 直行")
                    if (getString(R.string.navi_str_no_name_road) == naviInfo.getNextRoadName()) {
                        findViewById<TextView>(R.id.textRoadBelow).gone()
                    } else {
                        findViewById<TextView>(R.id.textRoadBelow).text = "进入" + naviInfo.getNextRoadName()
                    }
                }
            } else if (roadAction.isRing) {
                // On a roundabout only the top line is used.
                findViewById<TextView>(R.id.textRoadBelow).gone()
                findViewById<TextView>(R.id.textRoadTop).text = "绕环岛直行" + NaviUtil.formatDistance(naviInfo.getCurStepRetainDistance())
            } else if (roadAction.isLeftOrRight) {
                findViewById<TextView>(R.id.textRoadTop).visible()
                findViewById<TextView>(R.id.textRoadTop).text = (NaviUtil.formatDistance(naviInfo.getCurStepRetainDistance()) + "后" + roadAction.actionText)
                if (getString(R.string.navi_str_no_name_road) == naviInfo.getNextRoadName()) {
                    // The text is cleared as well as the view being hidden, so no old road name is
                    // left behind.
                    findViewById<TextView>(R.id.textRoadBelow).gone()
                    findViewById<TextView>(R.id.textRoadBelow).text = ""
                } else {
                    findViewById<TextView>(R.id.textRoadBelow).visible()
                    findViewById<TextView>(R.id.textRoadBelow).text = "进入" + naviInfo.getNextRoadName()
                }
            } else {
                // Any other action falls back to the current road name with a keep-going prompt
                // and the step distance.
                if (getString(R.string.navi_str_no_name_road) == naviInfo.getCurrentRoadName()) {
                    findViewById<TextView>(R.id.textRoadTop).gone()
                } else {
                    findViewById<TextView>(R.id.textRoadTop).text = "沿" + naviInfo.getCurrentRoadName()
                }
                findViewById<TextView>(R.id.textRoadBelow).text = "继续前行" + NaviUtil.formatDistance(naviInfo.getCurStepRetainDistance())
            }
        }
    }

    /**
     * Keeps mapLocked in step with the SDK's lock state and updates the button label to match.
     */
    override fun onLockMap(isLock: Boolean) {
        mapLocked = isLock
        updateMapOptionMenu(mapLocked)
    }

    override fun onGpsSignalWeak(isGpsWeak: Boolean) {
        // Shows the notice while the GPS signal is weak and hides it again once the signal
        // recovers.
        findViewById<LinearLayout>(R.id.llNoticeRight).visibleIf(isGpsWeak)
    }

    /**
     * The showAll argument is the lock state. The brand image shows only while locked, and the
     * label offers the full route or a return to the car position.
     */
    private fun updateMapOptionMenu(showAll: Boolean) {
        if (showAll) {
            findViewById<ImageView>(R.id.brandIv).visible()
        } else {
            findViewById<ImageView>(R.id.brandIv).invisible()
        }
        findViewById<TextView>(R.id.tvMapOptionMenu).text = getString(if (showAll) {
            R.string.navi_str_show_full_route
        } else {
            R.string.navi_str_back_to_current
        }
        )
    }

    /**
     * Simulated guidance ends here rather than in onArriveDestination. Both paths show the end
     * page and report arrival.
     */
    override fun onEndEmulatorNavi() {
        Log.e("RideNavi", "onEndEmulatorNavi")
        showEndNaviPage()
        RideNaviPage.getNaviCallback()?.onNaviArrived()
    }

    override fun onArriveDestination() {
        Log.e("RideNavi", "onArriveDestination")
        showEndNaviPage()
        RideNaviPage.getNaviCallback()?.onNaviArrived()
    }

    /**
     * Does nothing unless both POIs are set. It swaps the guidance panel for the end panel, then
     * turns off auto-lock. It hides the car and corner images with transparent 1x1 bitmaps and the
     * direction arrow. It re-insets the overview to 20dp, 80dp, 20dp and 160dp, and then draws the
     * route and the start and end markers.
     */
    private fun showEndNaviPage() {
        startPoi?.let { startPoiData ->
            endPoi?.let { endPoiData ->
                endNaviShown = true
                findViewById<FrameLayout>(R.id.flEndNaviContainer).visible()
                findViewById<ImageView>(R.id.brandIv).invisible()
                findViewById<RelativeLayout>(R.id.rlNavingContainer).gone()
                findViewById<TextView>(R.id.tvEndName).text = endPoiData.getPoiName()

                val viewOptions = naviView.viewOptions
                viewOptions.setAutoLockCar(false)
                viewOptions.carBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                viewOptions.fourCornersBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                viewOptions.setNaviArrowVisible(false)

                val routeOverlayOptions = viewOptions.routeOverlayOptions
                routeOverlayOptions.rect = Rect(
                        DensityUtils.dp2px(this, 20f), DensityUtils.dp2px(this, 80f),
                        DensityUtils.dp2px(this, 20f), DensityUtils.dp2px(this, 160f)
                )
                viewOptions.routeOverlayOptions = routeOverlayOptions
                naviView.viewOptions = viewOptions
                // Shows the overview after the new options are applied, so the new insets take
                // effect.
                naviView.displayOverview()

                // Draws from the naviPoints saved at route calculation. Nothing is drawn if none
                // were saved.
                drawRoutePolyline()

                val startMarkerOptions = MarkerOptions()
                startMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.navi_icon_start))
                // The marker is anchored at its bottom centre, so the tip of the icon sits on the
                // coordinate.
                startMarkerOptions.anchor(.5f, 1f)
                startMarkerOptions.position(LatLng(startPoiData.getLat(), startPoiData.getLon()))
                startMarkerOptions.isFlat = false
                val endMarkerOptions = MarkerOptions()
                endMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.navi_icon_end))
                endMarkerOptions.anchor(.5f, 1f)
                endMarkerOptions.position(LatLng(endPoiData.getLat(), endPoiData.getLon()))
                endMarkerOptions.isFlat = false

                naviView.map.addMarker(startMarkerOptions)
                naviView.map.addMarker(endMarkerOptions)


                InitDataHolder.getInstance().getUbtLogManager()?.trackExposure("platform.navigation.finish", source, pageName)
            }
        }
    }

    /**
     * Warns when the music-stream volume is below 30% of its maximum. With a maximum of 15, a
     * volume of 4 gives about 0.27 and shows the toast, while 5 gives about 0.33 and does not. A
     * maximum of 0 makes the ratio NaN or infinite, so no toast is shown.
     */
    private fun checkMediaVolume() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        if (currentVolume / maxVolume < .3) {
            ToastManager.showToast(this, getString(R.string.navi_str_sound_tiny))
        }
    }

    override fun onUpdateGpsSignalStrength(factor: Int) {

    }

    override fun onNaviViewShowMode(mode: Int) {

    }

    /**
     * Returns early when no route was saved. Otherwise it converts each NaviLatLng to a map LatLng
     * and adds a 24dp textured line that matches the route style set in onCreate.
     */
    fun drawRoutePolyline() {
        if (naviPoints.isEmpty()) {
            return
        }
        val polylineOverlay = naviView.map.addPolyline(PolylineOptions()
                .addAll(naviPoints.map { LatLng(it.latitude, it.longitude) })
                .width(DensityUtils.dp2px(this, 24f).toFloat())
                .setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.navi_icon_normal_route))
        )
        routePolyline = polylineOverlay
    }

    /**
     * Does the same as confirming exit, but sends no tracking click.
     */
    fun stopNaviAndFinish() {
        mAMapNavi.stopNavi()
        finish()
    }

    /**
     * Marks the notice red when the route is recalculated after leaving it. The next
     * onNaviInfoUpdate replaces the text and restores the colour.
     */
    override fun onReCalculateRouteForYaw() {
        findViewById<TextView>(R.id.tvNoticeLeft).text = "你已偏离路线"
        findViewById<TextView>(R.id.tvNoticeLeft).setTextColor(resources.getColor(R.color.navi_text_color_red))
    }

}
