/*
 * Context extensions that write and read ride, map and home settings through SPHandle, using file
 * names and keys from MopeCacheConfigConst. The JvmName annotation makes Java callers see these
 * functions under the class name MopeCacheConfigConstKt.
 */
@file:JvmName("MopeCacheConfigConstKt")

package com.cytavel.moped.platform.consts

import android.content.Context
import com.amap.api.maps.model.LatLng
import com.cytavel.publicbundle.sp.SPHandle

/**
 * 存临时锁车点
 * @param lng
 */
fun Context.saveTempLockLat(lng: LatLng?) {
    // A point is stored as its latitude and longitude joined by one space, so LatLng(30.5, 114.3)
    // becomes "30.5 114.3". A null point stores an empty string, which getTempLockLat reads back
    // as null.
    SPHandle.getInstance(this, MopeCacheConfigConst.RIDE_CONFIG_SP_NAME)
        .putString(MopeCacheConfigConst.TEMP_LOCK_KEY, if (lng == null) "" else "${lng?.latitude} ${lng?.longitude}")
}

fun Context.saveMapNavConfig(show: Boolean) {
    SPHandle.getInstance(this, MopeCacheConfigConst.MAP_CONFIG_SP_NAME)
        .putBoolean(MopeCacheConfigConst.MAP_CONFIG_NAV_SHOW_KEY, show)
}

fun Context.getMapNavConfig(): Boolean {
    return SPHandle.getInstance(this, MopeCacheConfigConst.MAP_CONFIG_SP_NAME)
        .getBoolean(MopeCacheConfigConst.MAP_CONFIG_NAV_SHOW_KEY)
}

/**
 * 获取临时锁车点
 */
fun Context.getTempLockLat(): LatLng? {
    val str = SPHandle.getInstance(this, MopeCacheConfigConst.RIDE_CONFIG_SP_NAME)
        .getString(MopeCacheConfigConst.TEMP_LOCK_KEY)
    if (str.isNullOrEmpty()) {
        return null
    }
    // Splitting "30.5 114.3" on the space gives ["30.5", "114.3"], which is parsed back into the
    // same latitude and longitude. Trailing empty pieces are dropped before the parts are used.
    return str.split(" ").dropLastWhile {
        it.isEmpty()
    }.let {
        if (it.isEmpty()) {
            return null
        }
        return LatLng(it[0].toDouble(), it[1].toDouble())
    }
}

fun Context.saveHomeSubParkDialogShow(){
    SPHandle.getInstance(this, MopeCacheConfigConst.HOME_CONFIG_SP_NAME)
        .putBoolean(MopeCacheConfigConst.HOME_SUB_PARK_DIALOG_SHOW_KEY,true)
}

fun Context.getHomeSubParkDialogShow(): Boolean{
    // Passes false as the fallback, so a home config file with no saved flag reads as not yet
    // shown.
    return SPHandle.getInstance(this, MopeCacheConfigConst.HOME_CONFIG_SP_NAME)
        .getBoolean(MopeCacheConfigConst.HOME_SUB_PARK_DIALOG_SHOW_KEY, false)
}
