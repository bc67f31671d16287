/*
 * Decides whether the gray feature applies through an AB test request scoped to the current city
 * and area codes. It caches the outcome in grayState so later checks answer without a request.
 * checkNewRidingFlag is a separate check that reads a stored boolean from shared preferences.
 */
package com.cytavel.moped.platform.gray

import android.content.Context
import android.content.SharedPreferences
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.abtest.core.bean.AbTestResult
import com.cytavel.mapbundle.LocationManager

object GalileoGrayUtil {

    /**
     * Stays -1 until the first result arrives. It then holds 1 for gray, 0 or another value for
     * not gray, or null when is_grey is missing.
     */
    var grayState: Int? = -1

    fun confirmUnlockGray(callback: IGrayCallBack) {
        // -1 means the gray state has not been fetched yet
        if (-1 == grayState) {
            // Calls made before the first result still see -1, so each of them sends its own
            // request.
            fetchAbTestResult("202109241421478900", "202109241421494468") {
                if ("202109241427320123" == it.versionID) {
                    // Only this version reads is_grey; any other version caches 0.
                    grayState = it.versionArgs?.get("is_grey")?.toInt()
                    callback.onGrayResult(null != grayState && 1 == grayState)
                } else {
                    grayState = 0
                    callback.onGrayResult(false)
                }
            }
        } else {
            callback.onGrayResult(null != grayState && 1 == grayState)
        }
    }

    fun fetchAbTestResult(
        eid: String,
        defaultVersion: String,
        callback: (AbTestResult) -> Unit
    ) {
        CytaVelAbTest.getInstance().requestAbTest(
            eid, defaultVersion, 0L, null,
            HashMap<String, String?>().apply {
                this["cityCode"] = LocationManager.getInstance().cityCode
                this["adCode"] = LocationManager.getInstance().adCode
            },
            null, callback
        )
    }


    fun checkNewRidingFlag(context: Context, callback: IGrayCallBack) {
        val preferences: SharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // A missing key reads as false, and the callback runs at once.
        callback.onGrayResult(preferences.getBoolean("flutter.is_new_riding", false))
    }


}
