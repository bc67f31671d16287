/*
 * Trampoline that opens the Flutter common-address page with the intent's params and finishes
 * immediately.
 */
package com.cytavel.middle.poi_bundle.searchaddress.view

import android.app.Activity
import android.os.Bundle

import com.cytavel.majia.R
import com.cytavel.middle.ph_car_middle_bundle.flutter.FlutterOpenHelper

class PoiRouterActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_addr)
        // A missing extra gives null params; a value that is not a map makes the cast throw.
        val params = intent.getSerializableExtra("poi_router_portal_param_extra") as Map<String, String?>?
        FlutterOpenHelper.open(this, "/poi_search/common_address_new_page", params)
        finish()
    }
}
