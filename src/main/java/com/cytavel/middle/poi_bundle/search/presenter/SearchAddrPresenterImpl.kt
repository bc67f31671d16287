package com.cytavel.middle.poi_bundle.search.presenter

import android.app.Activity
import android.content.Intent
import com.cytavel.middle.ph_car_middle_bundle.flutter.PuHuiFlutterActivity
import com.cytavel.middle.poi_bundle.PoiChangerListenerHolder
import com.cytavel.middle.poi_bundle.search.model.PoiModuleConfig
import com.cytavel.middle.poi_bundle.searchaddress.model.ActionType
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultParams
import com.idlefish.flutterboost.containers.BoostFlutterActivity

/**
 * Opens the Flutter search page for the config and passes its answer on: to the screen's result and
 * to the config's change listener. Any other ending closes the screen with no result.
 */
class SearchAddrPresenterImpl(private val activity: Activity, private val view: SearchAddrPresenter.View) {

    private var config: PoiModuleConfig? = null

    fun initConfig(config: PoiModuleConfig) {
        this.config = config
        PoiChangerListenerHolder.set(config.poiInitConfig)
        val init = config.poiInitConfig
        val params = hashMapOf<String, Any>("searchType" to init.searchType, "businessName" to init.businessName,
            "pageType" to init.pageType, "cityLevel" to init.cityLevel, "carPool" to init.carPool)
        init.poiInputInfo?.hint?.let { params["hint"] = it }
        init.poiCityInfo?.let { city ->
            city.cityCode?.let { params["cityCode"] = it }
            city.city?.let { params["cityName"] = it }
            params["lat"] = city.lat
            params["lon"] = city.lon
        }
        activity.startActivityForResult(Intent(activity, PuHuiFlutterActivity::class.java)
            .putExtra("url", SEARCH_PAGE)
            .putExtra("url_param", BoostFlutterActivity.SerializableMap().apply { map = params }), REQUEST_SEARCH)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_SEARCH) return
        val result = data?.getSerializableExtra("key.search.result.params") as? SearchResultParams
        val item = result?.searchResult
        if (resultCode == Activity.RESULT_OK && result?.action == ActionType.SEARCH_FINISH.type && item != null) {
            val area = result.areaResult
            if (area != null) view.setResult(item, area, result.mapSelect == 1) else view.setResult(item, result.mapSelect == 1)
            config?.poiInitConfig?.let { it.poiChangerListener?.onPoiChooseFinish(item, it.businessName.toString()) }
        }
        view.finish()
    }

    fun onDestroy() {
        if (PoiChangerListenerHolder.get() === config?.poiInitConfig) PoiChangerListenerHolder.set(null)
        config = null
    }

    companion object {
        const val SEARCH_PAGE = "/poi_search/search_page"
        const val REQUEST_SEARCH = 0x5A
    }
}
