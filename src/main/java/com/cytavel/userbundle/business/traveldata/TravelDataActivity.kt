package com.cytavel.userbundle.business.traveldata

import android.os.Bundle
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.majia.R

/**
 * The travel data page (route /user/traveldata/v2): hosts [TravelDataFragment], which gets the
 * route's extras (adSource) as its arguments.
 */
class TravelDataActivity : BaseActivity() {

    override fun getContentView(): Int = R.layout.user_activity_traveldata

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.travelDataContainer, TravelDataFragment().apply { arguments = intent.extras })
                .commit()
        }
    }
}
