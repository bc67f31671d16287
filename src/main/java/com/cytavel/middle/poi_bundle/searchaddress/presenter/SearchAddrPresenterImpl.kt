/*
 * Drives the search-address screen. handleIntent turns the launch extras into the search page's
 * parameters and opens the map or the search page for a result. onActivityResult reads the
 * SearchResultParams that comes back. A finished pick goes to the view. An address or city action
 * from the map reopens the search page with the same parameters plus mapAction. Anything else
 * finishes the screen. The lifecycle callbacks registered in handleIntent must be removed in
 * onDestroy.
 */
package com.cytavel.middle.poi_bundle.searchaddress.presenter

import android.app.Activity
import android.content.Intent
import com.cytavel.middle.ph_car_middle_bundle.flutter.PuHuiFlutterActivity
import com.cytavel.middle.poi_bundle.searchaddress.model.ActionType
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchHisInfo
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultParams
import com.cytavel.middle.poi_bundle.searchaddress.view.SearchAddrMapActivity
import com.idlefish.flutterboost.containers.BoostFlutterActivity

/**
 * Opens the Flutter search page with the launch extras, or the map pick first for page type 0, and
 * returns the pick as the screen's result; from the map, the address or city box goes on to the search page.
 */
class SearchAddrPresenterImpl(private val activity: Activity, private val view: SearchAddrPresenter.View) {

    /**
     * Built by handleIntent and reused when the map sends the user on to the search page, so a
     * later mapAction is added to the original extras.
     */
    private var params = hashMapOf<String, Any>()

    /** Gives the map and search pages their enter and exit transitions while this screen is open. */
    private val transitions = PoiActivityLifecycleCallbacks(activity)

    fun handleIntent(intent: Intent) {
        // Defaults: search and business types 0, scene 1, page type 3 (which opens the search
        // page), and ubtSituation -1.
        params = hashMapOf("searchType" to intent.getIntExtra("searchType", 0),
            "businessType" to intent.getIntExtra("key.business.type", 0),
            "sceneType" to intent.getIntExtra("key.biz.type", 1),
            "pageType" to intent.getIntExtra("key.page.type", 3),
            "ubtSituation" to intent.getIntExtra("key.ubt.situation", -1))
        // Added only when the extra is present.
        intent.getStringExtra("ADDRESS_DATA")?.let { params["address"] = it }
        // Registered before either page opens so that both get their transitions; onDestroy
        // removes it.
        activity.application.registerActivityLifecycleCallbacks(transitions)
        // Only page type 0 opens the map first; for example, the default 3 goes straight to
        // search.
        if (params["pageType"] == PAGE_TYPE_MAP) {
            // The route start from history is passed on, or null if it is missing or of another
            // type.
            SearchAddrMapActivity.startForResult(activity, params["searchType"] as Int, params["businessType"] as Int,
                intent.getSerializableExtra("key.start.addr.route") as? SearchHisInfo, ubtSituation = params["ubtSituation"] as Int,
                requestCode = REQUEST_MAP)
        } else {
            openSearch()
        }
    }

    private fun openSearch() {
        // The params map is wrapped so it can travel as a Serializable extra; the answer returns
        // under REQUEST_SEARCH.
        activity.startActivityForResult(Intent(activity, PuHuiFlutterActivity::class.java)
            .putExtra("url", SEARCH_PAGE)
            .putExtra("url_param", BoostFlutterActivity.SerializableMap().apply { map = params }), REQUEST_SEARCH)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are left to the screen.
        if (requestCode != REQUEST_SEARCH && requestCode != REQUEST_MAP) return
        val result = data?.getSerializableExtra("key.search.result.params") as? SearchResultParams
        val item = result?.searchResult
        // A pick needs RESULT_OK, SEARCH_FINISH and a non-null item together.
        if (resultCode == Activity.RESULT_OK && result?.action == ActionType.SEARCH_FINISH.type && item != null) {
            view.setResult(item)
        } else if (requestCode == REQUEST_MAP && resultCode == Activity.RESULT_OK &&
            result?.action in listOf(ActionType.SEARCH_ADDRESS.type, ActionType.SEARCH_CITY.type)) {
            // Reached only from the map with action 2 or 3; action 4 falls through and finishes
            // the screen.
            params["mapAction"] = result?.action ?: 0
            openSearch()
            // Returning here keeps the screen open while the search page runs.
            return
        }
        // A cancel, missing data or a non-OK result closes the screen, and no result is set here.
        view.finish()
    }

    fun onDestroy() {
        // Pairs with the registration in handleIntent; without it the callbacks would outlive the
        // screen.
        activity.application.unregisterActivityLifecycleCallbacks(transitions)
    }

    companion object {
        const val SEARCH_PAGE = "/poi_search/search_page"
        /**
         * These codes differ from the search package presenter's codes (0x5A and 0x5D).
         */
        const val REQUEST_SEARCH = 0x5B
        const val REQUEST_MAP = 0x5E
        /**
         * The page type that opens the map pick first.
         */
        const val PAGE_TYPE_MAP = 0
    }
}
