/*
 * Shows a full-screen map for picking an address and reports the outcome through a presenter. A
 * caller stores a PoiModuleConfig in the companion's static map under a random UUID and passes
 * only that key in the intent; onCreate takes the config back out and then builds the views before
 * the presenter. The carPool flag chooses between the embedded mapView with a centre target marker
 * and a fragment supplied by a routed map POI service inside hlMapView. The presenter then drives
 * the screen through the View callbacks below, which update texts, the confirm button and the
 * bubble above the marker.
 */
package com.cytavel.middle.poi_bundle.search.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.majia.R
import com.cytavel.mapservice.IMapBusinessService
import com.cytavel.mapservice.services.IMapPOIService
import com.cytavel.middle.poi_bundle.search.model.PoiModuleConfig
import com.cytavel.middle.poi_bundle.search.presenter.SearchAddrMapPresenter
import com.cytavel.middle.poi_bundle.search.presenter.SearchAddrMapPresenterImpl
import com.cytavel.middle.poi_bundle.ubt.PoiMiddleUbt
import com.cytavel.middle.poi_bundle.ubt.PoiPageOutUbtLogValues
import com.cytavel.middle.poi_bundle.ubt.PoiPageUbtLogValues
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.router.HelloRouter
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.setVisible
import com.cytavel.support.kotlin.extensions.visible
import kotlinx.android.synthetic.main.poi_activity_flutter_search_addr_map.*
import kotlinx.android.synthetic.main.poi_car_top_window.view.*
import java.util.UUID

/**
 * 地图搜索界面
 */
class SearchAddrMapActivity : BaseActivity(), SearchAddrMapPresenter.View {

    /**
     * 嵌入的地图选点服务
     */
    private var mapPoiService: IMapPOIService? = null

    /**
     * Taken out of configMap in onCreate; it is null when no config was stored under the intent
     * key.
     */
    private var poiModuleConfig: PoiModuleConfig? = null

    private var isFromCommonLike = false

    /**
     * Lazy, so it is built with whatever mapPoiService holds at first access; initView assigns
     * that field before anything touches presenter, and moving an access earlier would pass a null
     * service in the non-carpool mode.
     */
    private val presenter: SearchAddrMapPresenter by lazy {
        SearchAddrMapPresenterImpl(this, this, mapView.map, mapPoiService)
    }

    /**
     * Inflated with no parent and handed to targetCenterView in initView; onTopBobbleShow and
     * showTopMsg change only this instance.
     */
    private val mapCenterInfoView by lazy {
        View.inflate(this, R.layout.poi_car_top_window, null) as LinearLayout
    }

    private var immersionBar: ImmersionBar? = null
    private var isCarpool = false

    override fun getContentView(): Int {
        return R.layout.poi_activity_flutter_search_addr_map
    }

    /**
     * Dark status bar font is only requested from API 23, where the platform supports it. If the
     * builder throws, immersionBar stays null, so both init here and destroy in onDestroy are
     * skipped.
     */
    private fun initNavigation(color: Int) {
        immersionBar = try {
            if (Build.VERSION.SDK_INT >= 23) {
                ImmersionBar.with(this)
                    .statusBarColor(color)
                    .statusBarDarkFont(true)
            } else {
                ImmersionBar.with(this)
                    .statusBarColor(color)
            }.fitsSystemWindows(true)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        immersionBar?.init()
    }

    private fun initPresenter() {
        // Configures the presenter from the activity's config and asks it for a location, then
        // registers it with the base activity.
        with(presenter) {
            initWithConfig(poiModuleConfig)
            refreshLocation()
        }
        setPresenter(presenter)
    }

    private fun initStatueBar(){
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
        search_bar.setPadding(search_bar.paddingLeft, search_bar.paddingTop + statusBarHeight, search_bar.paddingRight, search_bar.paddingBottom)
    }

    /**
     * 初始化
     */
    private fun initView(savedInstanceState: Bundle?) {
        initNavigation(R.color.color_W)

        // The map view needs the activity lifecycle forwarded to it: onCreate here, and onResume,
        // onPause, onLowMemory and onDestroy further below.
        mapView.onCreate(savedInstanceState)

        targetCenterView.initTopInfoView(mapCenterInfoView)

        if (isCarpool) {
            mapView.visible()
            hlMapView.gone()
            targetCenterView.visible()
            // Carpool mode uses the embedded map, so the presenter receives no POI service.
            mapPoiService = null
        } else {
            hlMapView.visible()
            mapView.gone()
            targetCenterView.gone()
            // The routed lookup can give null, and in that case hlMapView stays empty and the
            // presenter gets a null service.
            mapPoiService = HelloRouter.getService(IMapBusinessService::class.java, "PoiMapServiceImplKey")?.getMapPoiService()

            // 放入容器里面
            if (mapPoiService != null) {
                // commitNow attaches the fragment synchronously, so it is in place before
                // initPresenter runs; any failure is only logged.
                try {
                    supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.hlMapView, mapPoiService!!.getFragment())
                        .commitNowAllowingStateLoss()
                } catch (e: Exception) {
                    Logger.e("MapPoiServiceFragment------>${e.message}")
                }
            }
        }

        // 修改城市信息展示
        var cityName = poiModuleConfig?.poiInitConfig?.poiCityInfo?.cityName ?: ""
        // Names longer than five characters keep their first five plus "...": a seven-character
        // name is shown as eight characters. Names of five or fewer characters are shown
        // unchanged.
        mCityTv.let {
            if (cityName.length > 5) {
                cityName = cityName.substring(0, 5) + "..."
            }
            it.text = cityName
        }

        confirmTv.setOnClickListener {
            presenter.onSearchInputClick()
        }

        mHintTv.setOnClickListener {
            presenter.onMapMoveEnd()
        }

        mCityTv.setOnClickListener {
            presenter.onAddressSelected()
        }
        searchCancelTv.setOnClickListener {
            presenter.onCityChanged()
        }
        // The same button does different work depending on the mode chosen in onCreate.
        curPosIv.setOnClickListener {
            if(isCarpool){
                presenter.onPoiListRefresh()
            }else{
                presenter.onConfirm()
            }
        }
        val fullCityName = poiModuleConfig?.poiInitConfig?.poiCityInfo?.cityName ?: ""
        val cityCode = poiModuleConfig?.poiInitConfig?.poiCityInfo?.cityCode ?: ""

        // If the config has neither a city code nor a city name, the loading text is shown and a
        // refresh is requested at once.
        if (cityCode.isEmpty() && fullCityName.isEmpty()) {
            mCityTv.text = getString(R.string.poi_map_location_loading)
            presenter.onPoiListRefresh()
        }
    }

    override fun getBusinessType(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extra, the key is an empty string. UUID keys are never empty, so pullPoiConfig
        // then returns null.
        val poiConfigKey = intent?.getStringExtra("searchConfigKey") ?: ""
        poiModuleConfig = pullPoiConfig(poiConfigKey)
        // Only the exact value 1 selects carpool; a null config or any other value selects the POI
        // service map.
        isCarpool = poiModuleConfig?.poiInitConfig?.carPool == 1
        initView(savedInstanceState)
        initPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
        immersionBar?.destroy()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
        // Page-out tracking here pairs with the page-in tracking in onResume, so each pause and
        // resume logs once with the presenter's current parameters.
        PoiMiddleUbt.trackPageOutHash(PoiPageOutUbtLogValues.PAGE_OUT_HITCH_ADDRESS_MAP_SEARCH, presenter.getExposureParams(), presenter.getTrackParams())
    }

    private var ubtSituation = -1
    override fun onResume() {
        super.onResume()
        mapView?.onResume()
        PoiMiddleUbt.trackPageHash(PoiPageUbtLogValues.PAGE_HITCH_ADDRESS_MAP_SEARCH, presenter.getExposureParams(), presenter.getTrackParams())
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun startRefreshAnim() {
        targetCenterView.startAnim()
    }

    override fun startRefreshAnimFormTime(time: Long) {
        targetCenterView.startAnimForTime(time)
    }

    override fun stopRefreshAnim() {
        targetCenterView.closeAnim()
    }

    /**
     * Same five-character truncation as in initView; the long address parameter is not displayed.
     */
    override fun showAddrMsg(cityName: String, shortAddr: String, longAddr: String) {
        mHintTv.text = shortAddr
        mCityTv.text = cityName.let {
            var text = it
            if (it.length > 5) {
                text = it.substring(0, 5) + "..."
            }
            text
        }
    }

    override fun onPositionInPolygon(inRolygon: Boolean) {
        // The confirm button is enabled only while the presenter reports the position as inside
        // the polygon.
        confirmTv.isEnabled = inRolygon
    }

    override fun onInitText(hint: String, bottomText: String) {
        mHintTv.hint = hint
        confirmTv.text = bottomText
    }

    override fun onLocationFail() {
        mCityTv.text = getString(R.string.poi_map_location_fail)
    }

    override fun onBackPressed() {
        // super is not called, so back does not finish the activity here; the presenter decides
        // what happens.
        presenter.onCityChanged()
    }

    override fun onTopBobbleShow(show: Boolean) {
        mapCenterInfoView.setVisible(show)
    }

    override fun showTopMsg(topMsg: String) {
        mapCenterInfoView.top_tips_content.text = topMsg
        mapCenterInfoView.requestLayout()
    }

    override fun showAreaTips() {
        val identify = "carpool_ic_home_open_area_tag"
        // The drawable is looked up by name at runtime; getIdentifier returns 0 when it is absent,
        // and the image is then left unchanged.
        val identifier = resources.getIdentifier(identify, "drawable", packageName)
        if (identifier != 0) {
            areaTipsImage?.setImageResource(identifier)
        }
    }

    override fun hideRestButton() {
        curPosIv?.visibility = View.GONE
    }

    override fun onHLInitText(hint: String) {
        mHintTv.hint = hint
        mHintTv.text = ""
    }

    override fun onHLObtionLocation(state: String) {
        // Only the string "0" gives the blue, clickable button; any other state, including an
        // empty one, gives grey and not clickable.
        if (state == "0") {
            confirmTv.run {
                setBackgroundColor(Color.parseColor("#0B82F1"));
            }
            confirmTv.isClickable = true
        } else {
            confirmTv.run {
                setBackgroundColor(Color.parseColor("#bcc4cc"));
            }
            confirmTv.isClickable = false
        }
    }

    override fun modifyButtonBackground(resId: Int) {
        confirmTv?.setBackgroundResource(resId)
    }

    companion object {
        /**
         * Process-wide store shared by every launch. Each entry is removed the first time it is
         * pulled.
         */
        private val configMap = hashMapOf<String, PoiModuleConfig>()

        private fun pushPoiConfig(poiModuleConfig: PoiModuleConfig): String {
            // A random UUID makes collisions between concurrent launches practically impossible.
            val uuid = UUID.randomUUID().toString()
            configMap.put(uuid, poiModuleConfig)
            return uuid
        }

        fun openMapActivity(context: Context, poiModuleConfig: PoiModuleConfig, requestCode: Int) {
            with(Intent(context, SearchAddrMapActivity::class.java)) {
                putExtra("searchConfigKey", pushPoiConfig(poiModuleConfig))
                // With a non-Activity context no activity is started, and the pushed config
                // remains in configMap.
                if (context is Activity) {
                    context.startActivityForResult(this, requestCode)
                }
            }
        }

        fun pullPoiConfig(configKey: String) : PoiModuleConfig? {
            // remove both returns and deletes the entry, so a second pull with the same key yields
            // null.
            return configMap.remove(configKey)
        }

        /**
         * Same as openMapActivity, but the Activity type guarantees the launch happens.
         */
        fun startForResult(activity: Activity, poiModuleConfig: PoiModuleConfig, requestCode: Int) {
            with(Intent(activity, SearchAddrMapActivity::class.java)) {
                putExtra("searchConfigKey", pushPoiConfig(poiModuleConfig))
                activity.startActivityForResult(this, requestCode)
            }
        }

    }
}
