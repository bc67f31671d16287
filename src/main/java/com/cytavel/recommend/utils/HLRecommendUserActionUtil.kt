/*
 * Builds the JSON feature payload that records where a recommendation's position came from: a
 * chosen POI, a location fix, a default, or a user drag. Both builders fill one
 * RecommendUserActionFeatureData in steps where later steps overwrite earlier ones, attach the
 * current map trace id, and serialize with Gson. If anything throws, they return an empty string.
 * When a POI, location or drag branch runs, it clears the shared sourceType to an empty string, so
 * getSourceType returns its default only until a builder has run.
 */
package com.cytavel.recommend.utils

import android.text.TextUtils
import com.amap.api.location.AMapLocation
import com.blankj.utilcode.util.GsonUtils
import com.cytavel.mapbundle.HLMapTraceIdManager
import com.cytavel.mapbundle.LocationManager
import com.cytavel.recommend.model.RecommendPoi
import com.cytavel.recommend.model.RecommendUserActionFeatureData
import com.cytavel.recommend.model.RecommendUserActionType

/**
 * Describe :记录用户的行为
 */
object HLRecommendUserActionUtil {

    /**
     * 数据来源：  1、定位  2、图钉    3。默认
     */
    private var sourceType = "3"
    /**
     * 通过 POI 信息或定位信息 构建成 json
     */
    fun buildFeatureJsonFromLocation( recommendPoi: RecommendPoi? ,location: AMapLocation? , isDefault: Boolean): String {
        // Any exception during mapping or serialization is printed, and the method then falls
        // through to return an empty string, so callers get "" rather than a throw.
        try {
            val featureAnalytics = RecommendUserActionFeatureData()
            // A non-null POI fills coordinates, addresses and city codes, and marks the payload
            // with fromType "2".
            recommendPoi?.run {
                featureAnalytics.mapLat = mapLat
                featureAnalytics.mapLon = mapLon
                featureAnalytics.lat = lat
                featureAnalytics.lon = lon
                featureAnalytics.longAddr = longAddr
                featureAnalytics.shortAddr = shortAddr
                featureAnalytics.adCode = adCode
                featureAnalytics.cityCode = cityCode
                featureAnalytics.cityName = cityName
                featureAnalytics.poiId = poiId
                featureAnalytics.poiType = poiType
                featureAnalytics.address = originalShortAddr
                featureAnalytics.fromType = "2"
                setSourceType("")
            }
            // The location fix is used only when fromType is not already "2", so with a POI the
            // location argument is ignored and the POI's coordinates are kept.
            if (!TextUtils.equals("2",featureAnalytics.fromType)){
                location?.run {
                    featureAnalytics.poiName = poiName
                    featureAnalytics.aoiName = aoiName
                    featureAnalytics.speed = speed
                    featureAnalytics.bearing = bearing.toString()
                    featureAnalytics.speed = speed
                    // On this path the fix goes into lat/lon only; mapLat and mapLon are left
                    // untouched.
                    featureAnalytics.lat = latitude
                    featureAnalytics.lon = longitude
                    featureAnalytics.adCode = adCode
                    featureAnalytics.cityCode = cityCode
                    featureAnalytics.cityName = city
                    featureAnalytics.description = description
                    featureAnalytics.province = province
                    featureAnalytics.buildingId = buildingId
                    featureAnalytics.street = street
                    featureAnalytics.streetNum = streetNum
                    featureAnalytics.buildingId = buildingId
                    featureAnalytics.course = conScenario.toString()
                    featureAnalytics.gpsAccuracyStatus = gpsAccuracyStatus
                    featureAnalytics.locationDetail = locationDetail
                    featureAnalytics.coordType = coordType
                    featureAnalytics.accuracy = accuracy.toString()
                    featureAnalytics.address = address
                    featureAnalytics.fromType = "1"
                    setSourceType("")
                }
            }
            // This runs after the location branch, so a default request without a POI reports "3"
            // even when location fields were filled. For example, a null recommendPoi, a valid
            // location and isDefault true give the location's lat/lon with fromType "3".
            if (isDefault && recommendPoi == null) {
                featureAnalytics.fromType = "3"
                setSourceType("")
            }
            // A missing trace id is sent as an empty string rather than being omitted.
            featureAnalytics.map_session_id = HLMapTraceIdManager.getTraceId() ?: ""
            return GsonUtils.toJson(featureAnalytics)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Builds the same payload as buildFeatureJsonFromLocation, but fromType is the ordinal of a
     * RecommendUserActionType, and the location is read from LocationManager's current fix instead
     * of being passed in. Reordering that enum changes the values sent.
     */
    fun buildFeatureJsonFromType(recommendPoi: RecommendPoi? ,userActionType: RecommendUserActionType): String {
        try {
            val featureAnalytics = RecommendUserActionFeatureData()
            recommendPoi?.run {
                featureAnalytics.mapLat = mapLat
                featureAnalytics.mapLon = mapLon
                featureAnalytics.lat = lat
                featureAnalytics.lon = lon
                featureAnalytics.longAddr = longAddr
                featureAnalytics.shortAddr = shortAddr
                featureAnalytics.adCode = adCode
                featureAnalytics.cityCode = cityCode
                featureAnalytics.cityName = cityName
                featureAnalytics.poiId = poiId
                featureAnalytics.poiType = poiType
                featureAnalytics.address = originalShortAddr
                // fromType keeps SELECT_POI's ordinal only when userActionType is not LOCATION,
                // DEFAULT or USER_DRAG, because those branches overwrite it below.
                featureAnalytics.fromType = RecommendUserActionType.SELECT_POI.ordinal.toString()


                // poiName takes the short address here; the location branch below replaces it with
                // the fix's poiName.
                featureAnalytics.poiName = shortAddr

                setSourceType("")

            }
            // DEFAULT is handled like LOCATION. Both run even when a POI was given, overwriting
            // the POI's lat/lon, codes and address with the fix's values.
            if (userActionType == RecommendUserActionType.LOCATION || userActionType == RecommendUserActionType.DEFAULT) {
                val aMapLocation = LocationManager.getInstance().currentAMapLocation
                aMapLocation?.run {
                    featureAnalytics.poiName = poiName
                    featureAnalytics.aoiName = aoiName
                    featureAnalytics.speed = speed
                    featureAnalytics.bearing = bearing.toString()
                    featureAnalytics.speed = speed
                    featureAnalytics.lat = latitude
                    featureAnalytics.lon = longitude
                    featureAnalytics.adCode = adCode
                    featureAnalytics.cityCode = cityCode
                    featureAnalytics.cityName = city
                    featureAnalytics.description = description
                    featureAnalytics.province = province
                    featureAnalytics.buildingId = buildingId
                    featureAnalytics.street = street
                    featureAnalytics.streetNum = streetNum
                    featureAnalytics.buildingId = buildingId
                    featureAnalytics.course = conScenario.toString()
                    featureAnalytics.gpsAccuracyStatus = gpsAccuracyStatus
                    featureAnalytics.locationDetail = locationDetail
                    featureAnalytics.coordType = coordType
                    featureAnalytics.accuracy = accuracy.toString()
                    featureAnalytics.address = address

                    setSourceType("")

                }
                // This is set outside the null check, so LOCATION and DEFAULT requests report
                // LOCATION's ordinal even when there is no current fix and the payload holds only
                // POI fields or none.
                featureAnalytics.fromType = RecommendUserActionType.LOCATION.ordinal.toString()
            }

            // USER_DRAG copies no location data; it keeps any POI fields and only changes
            // fromType.
            if (userActionType == RecommendUserActionType.USER_DRAG) {
                featureAnalytics.fromType = RecommendUserActionType.USER_DRAG.ordinal.toString()
                setSourceType("")
            }
            featureAnalytics.map_session_id = HLMapTraceIdManager.getTraceId() ?: ""
            return GsonUtils.toJson(featureAnalytics)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Every builder passes "", so after the first build the default "3" is gone until a caller
     * sets another value.
     */
    fun setSourceType(sourceType: String) {
        this.sourceType = sourceType
    }

    /**
     * Reads the same field as getSourceType.
     */
    fun getCurrentSourceType():String{
        return this.sourceType
    }
    fun getSourceType():String{
        return this.sourceType
    }

}
