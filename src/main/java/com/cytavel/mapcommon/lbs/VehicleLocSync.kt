/*
 * Holds the last location and POI shared across business callers that are keyed by biz strings.
 * Each write marks every other known biz as changed and the writer as unchanged, so a writer reads
 * null until someone else writes. Both kinds of data share one flag map. The first access also
 * starts CityAbTestReader.prepare in the background.
 */
package com.cytavel.mapcommon.lbs

import com.cytavel.mapcommon.model.api.CityAbTestReader
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object VehicleLocSync {
    const val BIZ_HITCH_DRIVER = "biz_hitch_driver"
    const val BIZ_CARPOOL = "biz_carpool"
    const val BIZ_ECO = "biz_eco"

    init {
        GlobalScope.launch {
            CityAbTestReader.prepare()
        }
    }

    // true 表示共享数据已被其他业务方更新
    private val shareChangeMap = HashMap<String, Boolean>()

    @Volatile
    private var sharedLatLng: VehicleLatLng? = null

    private var sharedPoi: VehiclePoi? = null

    @Synchronized
    fun getSharedLatLng(biz: String): VehicleLatLng? {
        // A biz that has never written has no entry, and null is not false, so it always sees the
        // shared value.
        return if (shareChangeMap[biz] != false) {
            sharedLatLng
        } else {
            null
        }
    }

    @Synchronized
    fun updateLatLng(biz: String, latLng: VehicleLatLng?) {
        // Only keys that have already written get flagged. If carpool writes and then eco writes,
        // carpool reads eco's value and eco reads null.
        for (entry in shareChangeMap.keys) {
            shareChangeMap[entry] = true
        }
        shareChangeMap[biz] = false
        sharedLatLng = latLng
    }

    @Synchronized
    fun updatePoi(biz: String, poi: VehiclePoi?) {
        // With the experiment off, POI writes are dropped and leave the flags untouched.
        if (!CityAbTestReader.useNewPoi()) {
            return
        }
        for (entry in shareChangeMap.keys) {
            shareChangeMap[entry] = true
        }
        shareChangeMap[biz] = false
        sharedPoi = poi
    }

    @Synchronized
    fun getSharedPoi(biz: String): VehiclePoi? {
        if (!CityAbTestReader.useNewPoi()) {
            return null
        }
        return if (shareChangeMap[biz] != false) {
            sharedPoi
        } else {
            null
        }
    }
}
