/*
 * Declares the location commands: a reverse-geocode lookup driven by an optional
 * HBFMapReGeoCodeBean, and a location-type query that needs nothing beyond the shared arguments.
 */
package com.cytavel.fmap.protocol.map.api.func

import android.content.Context
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.location.HBFMapReGeoCodeBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

/** Location commands (fk_regeo_location_info, fk_location_type_info). */
interface ILocationOptApi {
    fun getLocationInfo(context: Context, map: HBMap?, method: String?, bean: HBFMapReGeoCodeBean?, callback: IHBMapApiCallback)
    fun getLocationType(context: Context, map: HBMap?, method: String?, callback: IHBMapApiCallback)
}
