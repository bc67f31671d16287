/*
 * Chains the POI services: the manager holds one business service, which holds one method service.
 * The method service builds a search config, then adds a fragment with no view to the caller's
 * activity. That fragment starts the search screen in its onCreate. When the result comes back, it
 * turns the picked item into an address, calls the callback, and removes itself.
 */
package com.cytavel.servicepoi

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cytavel.middle.poi_bundle.search.model.PoiCityInfo
import com.cytavel.middle.poi_bundle.search.model.PoiModuleConfig
import com.cytavel.middle.poi_bundle.search.view.SearchAddrActivity
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem
import com.cytavel.servicepoi.model.HLPHPOIAddress

/** The POI module's services: [poiBusinessService] opens its pages. */
object HLPHPOIServiceManager {
    /**
     * Created once, when the object is first used.
     */
    val poiBusinessService = HLPHPOIBusinessService()
}

class HLPHPOIBusinessService {
    val poiMethodService = HLPHPOIMethodService()
}

/**
 * Opens the POI search screen (page type 0: the map pick first; 1 pick-up search; 2 plain search)
 * over a FragmentActivity and answers the picked address. Leaving without a pick answers nothing.
 */
class HLPHPOIMethodService {

    /**
     * Map pick, page type 0, with no preset city.
     */
    fun openMapSelectPoi(context: Context, businessName: Int, searchType: Int, ubtParams: Map<String, String>?, callback: (HLPHPOIAddress) -> Unit) =
        open(context, config(businessName, searchType, 0, null, ubtParams), callback)

    fun openPoi(context: Context, businessName: Int, searchType: Int, address: HLPHPOIAddress?, isPickUp: Boolean,
                ubtParams: Map<String, String>?, callback: (HLPHPOIAddress) -> Unit) =
        open(context, config(businessName, searchType, if (isPickUp) 1 else 2, address, ubtParams), callback)

    private fun config(businessName: Int, searchType: Int, pageType: Int, address: HLPHPOIAddress?, ubtParams: Map<String, String>?) =
        PoiModuleConfig.Builder().setBusinessName(businessName).setSearchType(searchType).setPageType(pageType)
            .setUbtParams(ubtParams ?: emptyMap()).apply {
                // A city is preset only when an address is given; a latitude or longitude that is
                // null or not a number, such as "abc", becomes 0.0.
                address?.let {
                    setPoiCityInfo(PoiCityInfo(it.cityName, it.cityCode, it.latitude?.toDoubleOrNull() ?: 0.0,
                        it.longitude?.toDoubleOrNull() ?: 0.0, it.adName))
                }
            }.build()

    private fun open(context: Context, config: PoiModuleConfig, callback: (HLPHPOIAddress) -> Unit) {
        // A context that is not a FragmentActivity opens nothing, and the callback is never
        // called.
        val activity = context as? FragmentActivity ?: return
        // The fragment is committed synchronously, so its onCreate can start the search during
        // this call; allowing state loss keeps a commit made after the state is saved from
        // throwing.
        activity.supportFragmentManager.beginTransaction()
            .add(PoiResultFragment().also { it.config = config; it.callback = callback }, null).commitNowAllowingStateLoss()
    }
}

/** Starts the search screen for its config and takes its result, then leaves the host. */
class PoiResultFragment : Fragment() {
    /**
     * Both are set by open before the fragment is added; while config is null, onCreate starts
     * nothing.
     */
    var config: PoiModuleConfig? = null
    var callback: ((HLPHPOIAddress) -> Unit)? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        config?.let { SearchAddrActivity.startForResult(this, REQUEST_POI, it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with any other request code is ignored, and the fragment stays attached.
        if (requestCode != REQUEST_POI) return
        val item = data?.getSerializableExtra("key.search.result") as? SearchResultItem
        // A cancel or an empty result skips the callback, but the fragment is still removed below.
        if (resultCode == Activity.RESULT_OK && item != null) {
            callback?.invoke(item.toAddress(data.getBooleanExtra("key.search.is.from.map", false)))
        }
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    /**
     * The distance is turned into text; the other fields go to the address constructor by
     * position, with fromMap last.
     */
    private fun SearchResultItem.toAddress(fromMap: Boolean) = HLPHPOIAddress(addr, detailAddr, distance.toString(), poiLon, poiLat,
        adCode, adName, cityCode, cityName, poiType, poiId, recommend, businessAreaName, addrType, fromMap)

    companion object {
        // Matches the search screen's result to this fragment.
        const val REQUEST_POI = 0x5C
    }
}
