package com.cytavel.middle.poi_bundle.searchaddress.view

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.majia.R
import com.cytavel.middle.poi_bundle.searchaddress.model.CityInfo
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchHisInfo
import com.cytavel.middle.poi_bundle.searchaddress.presenter.SearchAddrMapPresenter
import com.cytavel.middle.poi_bundle.searchaddress.presenter.SearchAddrMapPresenterImpl
import com.cytavel.middle.poi_bundle.ubt.PoiMiddleUbt
import com.cytavel.middle.poi_bundle.ubt.PoiPageOutUbtLogValues
import com.cytavel.middle.poi_bundle.ubt.PoiPageUbtLogValues
import com.cytavel.support.kotlin.extensions.setVisible
import kotlinx.android.synthetic.main.poi_activity_flutter_search_addr_map.*
import java.io.Serializable

class SearchAddrMapActivity : BaseActivity(), SearchAddrMapPresenter.View {

    companion object {
        fun startForResult(
            activity: Activity,
            type: Int,
            businessType: Int = -1,
            startAddr: SearchHisInfo? = null,
            curCity: CityInfo? = null,
            ubtSituation: Int = -1,
            baseUbtParams: Map<String, String>? = null,
            requestCode: Int
        ) {
            val intent = Intent(activity, SearchAddrMapActivity::class.java).apply {
                putExtra("searchType", type)
                putExtra("key.business.type", businessType)
                putExtra("key.start.addr.route", startAddr)
                putExtra("key.city.data", curCity)
                putExtra("key.ubt.situation", ubtSituation)
                putExtra("key.ubt.params", baseUbtParams as Serializable)
            }

            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var searchType: Int = 0

    private var businessType: Int = -1
    private var ubtSituation: Int = -1

    private var startAddr: SearchHisInfo? = null

    private var curCity: CityInfo? = null

    private var baseUbtParams: Map<String, String>? = null

    /**
     * The presenter is created on first use because it needs the map from the inflated layout's
     * mapView.
     */
    private val presenter: SearchAddrMapPresenter by lazy {
        SearchAddrMapPresenterImpl(this, this, mapView.map)
    }

    private val mapCenterInfoView: LinearLayout by lazy {
        View.inflate(this, R.layout.poi_car_top_window, null) as LinearLayout
    }

    private var immersionBar: ImmersionBar? = null

    private fun initNavigation(color: Int) {
        // If building the bar throws, immersionBar stays null, so init() and destroy() are skipped
        // and the page keeps the default status bar.
        immersionBar = try {
            // Dark status bar icons are only requested from API 23 (M) on, the first level where
            // the platform supports them.
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ImmersionBar.with(this).statusBarColor(color).statusBarDarkFont(true)
            } else {
                ImmersionBar.with(this).statusBarColor(color)
            }
            builder.fitsSystemWindows(true)
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
        immersionBar?.init()
    }

    override fun getBusinessType(): Int {
        return this.businessType
    }

    override fun getContentView(): Int = R.layout.poi_activity_flutter_search_addr_map

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
        immersionBar?.destroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    private fun initView(savedInstanceState: Bundle?) {
        initNavigation(R.color.color_W)
        // The map must receive onCreate before any other use. Its later lifecycle calls are
        // forwarded in onResume, onPause, onLowMemory and onDestroy.
        mapView.onCreate(savedInstanceState)

        targetCenterView.initTopInfoView(mapCenterInfoView)
        // init topbar
        val cityName = curCity?.cityName ?: ""
        mCityTv.text = cityName

        confirmTv.setOnClickListener { presenter.onConfirmClick() }

        searchCancelTv.setOnClickListener { presenter.clearHistory() }

        mHintTv.setOnClickListener { presenter.onHintClick() }

        mCityTv.setOnClickListener { presenter.onCityClick() }

        curPosIv.setOnClickListener { presenter.locate() }

        val cityCode = curCity?.cityCode ?: ""
        // With no city code and no name passed in, a loading text is shown and a refresh is
        // started. showAddrMsg or onLocationFail later replaces that text.
        if (cityCode.isEmpty() && cityName.isEmpty()) {
            mCityTv.text = getString(R.string.poi_map_location_loading)
            presenter.locate()
        }
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()

        // This is paired with trackPageHash in onResume, so each visible stretch of the page gets
        // one entry and one exit event.
        PoiMiddleUbt.trackPageOutHash(
            PoiPageOutUbtLogValues.PAGE_OUT_HITCH_ADDRESS_MAP_SEARCH,
            presenter.getCityMap(),
            presenter.getHistoryMap()
        )
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()

        PoiMiddleUbt.trackPageHash(
            PoiPageUbtLogValues.PAGE_HITCH_ADDRESS_MAP_SEARCH,
            presenter.getCityMap(),
            presenter.getHistoryMap()
        )
    }

    /**
     * The search is given the intent values, the page is set up (onStart), and the presenter is
     * handed to the base class.
     */
    private fun initPresenter() {
        presenter.search(searchType, startAddr, curCity, baseUbtParams)
        presenter.onStart()
        setPresenter(presenter)
    }

    override fun showTopMsg(topMsg: String) {
        mapCenterInfoView.findViewById<TextView>(R.id.top_tips_content).text = topMsg
        mapCenterInfoView.requestLayout()
    }

    override fun onTopBobbleShow(show: Boolean) {
        mapCenterInfoView.setVisible(show)
    }

    override fun showAddrMsg(cityName: String, shortAddr: String, longAddr: String) {
        mHintTv.text = shortAddr
        mCityTv.text = cityName
    }

    override fun onLocationFail() {
        mCityTv.text = getString(R.string.poi_map_location_fail)
    }

    override fun onInitText(hint: String, bottomText: String) {
        mHintTv.hint = hint
        confirmTv.text = bottomText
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

    @Suppress("DEPRECATION")
    private fun initStatueBar() {
        // If the status bar dimension is missing, result stays 0 and the padding is unchanged.
        var result = 0
        //获取状态栏高度的资源id
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        // The status bar height is added to the current top padding, so each call adds it again.
        search_bar.setPadding(
            search_bar.paddingLeft, search_bar.paddingTop + result, search_bar.paddingRight,
            search_bar.paddingBottom
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras must be read before initView, which uses curCity for the top bar.
        searchType = intent?.getIntExtra("searchType", 0) ?: 0
        businessType = intent?.getIntExtra("key.business.type", 0) ?: -1
        startAddr = intent?.getSerializableExtra("key.start.addr.route") as SearchHisInfo?
        curCity = intent?.getSerializableExtra("key.city.data") as CityInfo?
        ubtSituation = intent?.getIntExtra("key.ubt.situation", 0) ?: -1
        val ubtParams = intent?.getSerializableExtra("key.ubt.params")
        // Keys and values are turned into strings, so a null value becomes the text "null"; for
        // example {1 to null} gives {"1" to "null"}. Any other extra type leaves baseUbtParams
        // null.
        if (ubtParams != null && ubtParams is Map<*, *>) {
            baseUbtParams = ubtParams.mapKeys { it.key.toString() }.mapValues { it.value.toString()  }
        }

        initView(savedInstanceState)
        initPresenter()
    }

    /**
     * Back does not call super, so the presenter's cancel (clearHistory) decides what happens, the
     * same as tapping the cancel text.
     */
    override fun onBackPressed() {
        presenter.clearHistory()
    }
}
