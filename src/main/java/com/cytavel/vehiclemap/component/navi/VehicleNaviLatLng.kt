package com.cytavel.vehiclemap.component.navi

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A point of a navigation route (GCJ-02, as AMap navigation takes it). */
@Parcelize
data class VehicleNaviLatLng(val latitude: Double, val longitude: Double) : Parcelable
