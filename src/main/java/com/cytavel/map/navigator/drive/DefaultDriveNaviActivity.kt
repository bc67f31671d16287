/*
 * Before the base onCreate runs, this page writes link coordinates into its own intent when no
 * navi_params came with it. It then bridges the activity-scoped HLNaviViewModel's LiveData to
 * HelloMapNavigator.driveCallback and clears that callback once the page finishes.
 */
package com.cytavel.map.navigator.drive

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cytavel.map.navigator.HelloMapNavigator
import com.cytavel.map.navigator.model.HLNaviParams
import com.cytavel.map.navigator.model.HelloNaviPoi
import com.cytavel.router.utils.HelloUriParamsUtils

/**
 * The app's drive navigation page. Its params come as "navi_params" (HelloMapNavigator) or, from a link
 * (/hlmap_driver_navigation), as fromLat/fromLon/toLat/toLon: no start means from where the car is.
 * It reports to the navigator's callback and closes when the user closes the navigation.
 */
class DefaultDriveNaviActivity : HLCarNaviBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // An intent that already carries navi_params is left as it is. Link params are put in
        // place before super.onCreate runs.
        if (!intent.hasExtra("navi_params")) {
            linkParams()?.let { intent.putExtra("navi_params", it) }
        }
        super.onCreate(savedInstanceState)
        intent.getStringExtra(KEY_BUSINESS_INFO)?.let { forwardInfo(it) }
        val model = ViewModelProvider(this).get(HLNaviViewModel::class.java)
        // The callback is read once here, so these observers keep reporting to the callback that
        // was set when the page was created.
        val callback = HelloMapNavigator.driveCallback
        // Only init state 0 is reported as a failure; other values are not passed on.
        model.naviInitState.observe(this, Observer { if (it == 0) callback?.onInitFailure() })
        model.naviStartType.observe(this, Observer { callback?.onStart() })
        model.arriveDestination.observe(this, Observer { callback?.onArrive() })
        model.closeNavi.observe(this, Observer { if (it == true) finish() })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a page that is finishing reports onExit and clears the shared callback. A destroy
        // without finishing keeps the callback set.
        if (isFinishing) {
            HelloMapNavigator.driveCallback?.onExit()
            HelloMapNavigator.driveCallback = null
        }
    }

    private fun linkParams(): HLNaviParams? {
        fun number(key: String) = HelloUriParamsUtils.getParam(intent, key)?.toDoubleOrNull()
        // toLat and toLon must both parse as numbers, or no params are made; for example toLat=abc
        // returns null. A start is made only when fromLat and fromLon both parse, so fromLat alone
        // gives no start.
        val toLat = number("toLat") ?: return null
        val toLon = number("toLon") ?: return null
        val fromLat = number("fromLat")
        val fromLon = number("fromLon")
        val start = if (fromLat != null && fromLon != null) HelloNaviPoi(fromLat, fromLon, "") else null
        return HLNaviParams(start, HelloNaviPoi(toLat, toLon, ""))
    }

    companion object {
        const val KEY_BUSINESS_INFO = "business_info"
    }
}
