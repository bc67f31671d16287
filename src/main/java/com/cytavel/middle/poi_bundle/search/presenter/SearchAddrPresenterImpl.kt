package com.cytavel.middle.poi_bundle.search.presenter

import android.app.Activity
import android.content.Intent
import com.cytavel.middle.ph_car_middle_bundle.flutter.PuHuiFlutterActivity
import com.cytavel.middle.poi_bundle.PoiChangerListenerHolder
import com.cytavel.middle.poi_bundle.search.model.PoiModuleConfig
import com.cytavel.middle.poi_bundle.search.view.SearchAddrMapActivity
import com.cytavel.middle.poi_bundle.searchaddress.model.ActionType
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultParams
import com.idlefish.flutterboost.containers.BoostFlutterActivity

/**
 * Opens the Flutter search page for the config, or the map pick first for page type 0, and passes
 * the pick on: to the screen's result and to the config's change listener. From the map, the
 * address or city box goes on to the search page; any other ending closes the screen with no result.
 */
class SearchAddrPresenterImpl(private val activity: Activity, private val view: SearchAddrPresenter.View) {

    private var config: PoiModuleConfig? = null

    /** Gives the map and search pages their enter and exit transitions while this screen is open. */
    private val transitions = PoiActivityLifecycleCallbacks()

    fun initConfig(config: PoiModuleConfig) {
        this.config = config
        PoiChangerListenerHolder.set(config.poiInitConfig)
        activity.application.registerActivityLifecycleCallbacks(transitions)
        if (config.poiInitConfig.pageType == PAGE_TYPE_MAP) {
            SearchAddrMapActivity.startForResult(activity, config, REQUEST_MAP)
        } else {
            openSearch(config, null)
        }
    }

    private fun openSearch(config: PoiModuleConfig, mapAction: Int?) {
        val init = config.poiInitConfig
        val params = hashMapOf<String, Any>("searchType" to init.searchType, "businessName" to init.businessName,
            "pageType" to init.pageType, "cityLevel" to init.cityLevel, "carPool" to init.carPool,
            "showLocationMode" to init.showLocationMode, "showCommonMode" to init.showCommonMode,
            "showRecommendList" to init.showRecommendList)
        init.poiInputInfo?.hint?.let { params["hint"] = it }
        init.poiCityInfo?.let { city ->
            city.cityCode?.let { params["cityCode"] = it }
            city.cityName?.let { params["cityName"] = it }
            params["lat"] = city.poiLat
            params["lon"] = city.poiLon
        }
        mapAction?.let { params["mapAction"] = it }
        activity.startActivityForResult(Intent(activity, PuHuiFlutterActivity::class.java)
            .putExtra("url", SEARCH_PAGE)
            .putExtra("url_param", BoostFlutterActivity.SerializableMap().apply { map = params }), REQUEST_SEARCH)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_SEARCH && requestCode != REQUEST_MAP) return
        val result = data?.getSerializableExtra("key.search.result.params") as? SearchResultParams
        val item = result?.searchResult
        val config = config
        if (resultCode == Activity.RESULT_OK && result?.action == ActionType.SEARCH_FINISH.type && item != null) {
            val area = result.areaResult
            if (area != null) view.setResult(item, area, result.mapSelect == 1) else view.setResult(item, result.mapSelect == 1)
            config?.poiInitConfig?.let { it.poiChangerListener?.onPoiChooseFinish(item, it.businessName.toString()) }
        } else if (requestCode == REQUEST_MAP && config != null && resultCode == Activity.RESULT_OK &&
            result?.action in listOf(ActionType.SEARCH_ADDRESS.type, ActionType.SEARCH_CITY.type, ActionType.SEARCH_CITY_AREA.type)) {
            openSearch(config, result?.action)
            return
        }
        view.finish()
    }

    fun onDestroy() {
        activity.application.unregisterActivityLifecycleCallbacks(transitions)
        if (PoiChangerListenerHolder.get() === config?.poiInitConfig) PoiChangerListenerHolder.set(null)
        config = null
    }

    companion object {
        const val SEARCH_PAGE = "/poi_search/search_page"
        const val REQUEST_SEARCH = 0x5A
        const val REQUEST_MAP = 0x5D
        /** The map-pick page type, as PoiPageStarter names it (PAGE_TYPE_0). */
        const val PAGE_TYPE_MAP = 0
    }
}
