/*
 * Keeps recent location fixes and picks one to hand out. putLocation records each fix and prunes
 * expired ones. getGoodLocation first returns the latest fix if its accuracy value is under the
 * threshold, then the newest stored fix that is under it, and otherwise returns the latest fix
 * only once maxWaitTime has passed since a fix was last returned. Smaller accuracy values count as
 * better throughout.
 */
package com.cytavel.map.location.ubt

import com.cytavel.map.location.HLLocationConfig

object HLLocationDataManager {

    //初始为当前时间
    private var preTime = System.currentTimeMillis()

    //全部的点位
    private var locationList = mutableListOf<LocationPromoteUbtEntity>()

    //当前的点位信息
    private var curLocation: LocationPromoteUbtEntity? = null

    //精度最好的点位信息
    private var curAccHighestLocation: LocationPromoteUbtEntity? = null

    /**
     * 返回最佳的定位点
     */
    fun getGoodLocation(): LocationPromoteUbtEntity? {
        val bestLocation = curLocation ?: return null
        if (bestLocation.accuracy < HLLocationConfig.accuracyThreshold()) {
            preTime = System.currentTimeMillis()
            return bestLocation
        }

        //当前没有最佳的定位点时则循环定位信息，找到最佳的定位点
        if (locationList.isEmpty()) return null

        if (locationList.size > 1) {
            // Sorting newest first makes the loop below return the most recent qualifying fix;
            // stale entries stay in the list until the next putLocation prunes them.
            locationList.sortByDescending { it.currentTime }
        }
        for (locationEntity in locationList) {
            if (locationEntity.accuracy < HLLocationConfig.accuracyThreshold()) {
                preTime = System.currentTimeMillis()
                return locationEntity
            }
        }


        // preTime is reset every time a fix is returned, so this fallback fires at most once per
        // maxWaitTime of unbroken poor fixes.
        return if (System.currentTimeMillis() - preTime > HLLocationConfig.maxWaitTime()) {
            preTime = System.currentTimeMillis()
            bestLocation
        } else null
    }

    fun putLocation(entity: LocationPromoteUbtEntity) {
        if (locationList.isNotEmpty()) {
            val current = System.currentTimeMillis()
            val newLocationList = mutableListOf<LocationPromoteUbtEntity>()
            for (ubtEntity in locationList) {
                // Keeps only entries stamped strictly before now and younger than
                // locationValidTime; e.g. with a valid time of 5000 at now 10000, a fix stamped
                // 6000 stays and one stamped 4000 is dropped.
                if (current > ubtEntity.currentTime && ((current - ubtEntity.currentTime) < HLLocationConfig.locationValidTime())) {
                    newLocationList.add(ubtEntity)
                }
            }
            locationList = newLocationList
        }
        locationList.add(entity)
        curLocation = entity

        curAccHighestLocation?.run {
            if ((entity?.accuracy ?: 0f) < accuracy) {
                curAccHighestLocation = curLocation
            }
        } ?: run {
            curAccHighestLocation = curLocation
        }
    }
}
