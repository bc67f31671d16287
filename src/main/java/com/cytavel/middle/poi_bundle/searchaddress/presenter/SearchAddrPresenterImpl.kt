package com.cytavel.middle.poi_bundle.searchaddress.presenter

import android.app.Activity
import android.content.Intent
import com.cytavel.middle.ph_car_middle_bundle.flutter.PuHuiFlutterActivity
import com.cytavel.middle.poi_bundle.searchaddress.model.ActionType
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultParams
import com.idlefish.flutterboost.containers.BoostFlutterActivity

/** Opens the Flutter search page with the launch extras and returns its pick as the screen's result. */
class SearchAddrPresenterImpl(private val activity: Activity, private val view: SearchAddrPresenter.View) {

    fun handleIntent(intent: Intent) {
        val params = hashMapOf<String, Any>("searchType" to intent.getIntExtra("searchType", 0),
            "businessType" to intent.getIntExtra("key.business.type", 0),
            "sceneType" to intent.getIntExtra("key.biz.type", 1),
            "pageType" to intent.getIntExtra("key.page.type", 3),
            "ubtSituation" to intent.getIntExtra("key.ubt.situation", -1))
        intent.getStringExtra("ADDRESS_DATA")?.let { params["address"] = it }
        activity.startActivityForResult(Intent(activity, PuHuiFlutterActivity::class.java)
            .putExtra("url", SEARCH_PAGE)
            .putExtra("url_param", BoostFlutterActivity.SerializableMap().apply { map = params }), REQUEST_SEARCH)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_SEARCH) return
        val result = data?.getSerializableExtra("key.search.result.params") as? SearchResultParams
        val item = result?.searchResult
        if (resultCode == Activity.RESULT_OK && result?.action == ActionType.SEARCH_FINISH.type && item != null) {
            view.setResult(item)
        }
        view.finish()
    }

    fun onDestroy() {}

    companion object {
        const val SEARCH_PAGE = "/poi_search/search_page"
        const val REQUEST_SEARCH = 0x5B
    }
}
