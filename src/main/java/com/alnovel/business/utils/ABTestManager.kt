package com.alnovel.business.utils

import android.content.Context
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.abtest.core.bean.AbTestResult

/** The driver-auth experiments, read through the app's A/B test client. */
object ABTestManager {

    @JvmStatic
    fun getAbTest(context: Context?, experimentId: String, defaultVersionId: String): AbTestResult =
        CytaVelAbTest.getInstance().getAbTestResult(context, experimentId, defaultVersionId)
}
