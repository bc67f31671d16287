package com.cytavel.vehiclemap.component.navi.mode

import android.os.Parcelable
import com.cytavel.vehiclemap.component.navi.VehicleNaviLatLng
import kotlinx.android.parcel.Parcelize

/**
 * What a navigation fragment is opened for: [naviType] 0 drives (cross and lane pictures shown), 1 walks, the stops on
 * the way, the destinations [to] and the drive's AMap path strategy [starategy].
 */
@Parcelize
class NaviMapRequest(
    val naviType: Int = 0,
    val wayPoints: List<VehicleNaviLatLng>? = null,
    val to: List<VehicleNaviLatLng>? = null,
    val starategy: Int = 0
) : Parcelable
