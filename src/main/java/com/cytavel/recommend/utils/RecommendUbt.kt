/*
 * Builds analytics events for recommended start points and hot spots, and sends each one through
 * HiUBT. Each public method creates one expose, click or base-point event, fills in its business
 * fields, and tracks it. Every event also carries the map trace id under MAP_SESSION_ID_KEY, so
 * events from one map session can be matched up. reportHotSpot also writes the shared
 * RecommendActionInfo object. recommendExposeShow and recommendExpose build and send their events
 * in GlobalScope coroutines, so those events are tracked after the call returns; the other methods
 * track before returning.
 */
package com.cytavel.recommend.utils

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.mapbundle.HLMapTraceIdManager
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.recommend.model.IRecommendPoi
import com.cytavel.recommend.ubt.HLRecExposeShowUbt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object RecommendUbt {
    /**
     * Public key under which every event in this object stores HLMapTraceIdManager.getTraceId().
     */
    const val MAP_SESSION_ID_KEY = "map_session_id"

    /**
     *  按业务类型取埋点页面名，未知类型返回空串
     */
    private fun getPageName(mapBusiness: Int): String {
        // Callers pass their mode or mapBusiness value straight through, so for example
        // reportStartPointClick(poi, 2) is tracked on page "ecoexpress_ck_homepage".
        return when(mapBusiness){
            1 -> "pax_homepage_new"
            2 -> "ecoexpress_ck_homepage"
            6 -> "app_homepage_new"
            else -> ""
        }
    }

    /**
     *    定位反馈埋点
     */
    fun reportLocationFeedback(errorCode: Int? = null, exception: Int,
                               currPos: HLLatLonPoint) {
        HiUBT.getInstance().track(ExposeEvent("ecoexpress", "component_default_page",
                "ecoexpress_recommendpoint_feedback", "ecoexpress_recommendpoint_feedback", 1).apply {
            //错误码
            errorCode?.let { putBusinessInfo("errorcode", it) }
            // errorcode is added only when errorCode is non-null, so a call that leaves it at its
            // default sends only exception, the coordinates and the session id.
            putBusinessInfo("exception", exception)
            putBusinessInfo("current_lon", currPos.lng)
            putBusinessInfo("current_lat", currPos.lat)
            putBusinessInfo(MAP_SESSION_ID_KEY, HLMapTraceIdManager.getTraceId())
        })
    }

    fun reportRecommendTiming(gpsSuccess: Int, errorCode: Int, mapSuccess: Int,
                              locationTime: Long, resultTime: Long, startTime: Long) {
        // Delegates to the full overload with 0 for both recommendTimeOut and locationTimeOut.
        reportRecommendTiming(gpsSuccess, errorCode, mapSuccess, locationTime, resultTime, startTime, 0, 0)
    }

    fun reportRecommendTiming(gpsSuccess: Int, errorCode: Int, mapSuccess: Int,
                              locationTime: Long, resultTime: Long, startTime: Long,
                              recommendTimeOut: Int, locationTimeOut: Int) {
        //定位成功时延 单位秒
        val locationSuccessTime = if (gpsSuccess / 1000.0 < 0) {
            // A negative millisecond delay is clamped to 0.0 seconds instead of being reported as
            // negative.
            0.0
        } else {
            // Floating-point division keeps the fraction, so 1500 ms becomes 1.5 and not 1.
            gpsSuccess / 1000.0
        }
        //地图定位成功时延 单位秒
        val mapSuccessTime = if (mapSuccess / 1000.0 < 0) {
            // Same clamp and conversion as above, for mapSuccess: -40 becomes 0.0 and 820 becomes
            // 0.82.
            0.0
        } else {
            mapSuccess / 1000.0
        }
        HiUBT.getInstance().track(ExposeEvent("ecoexpress", "component_default_page",
                "ecoexpress_recommendpoint_timelenth", "ecoexpress_recommendpoint_timelenth", 1).apply {
            putBusinessInfo("locationsuccess_timelength", locationSuccessTime)
            // errorCode is reported under the "pagetype" key, not under an error field.
            putBusinessInfo("pagetype", errorCode)
            putBusinessInfo("maplocationsuccess_timelength", mapSuccessTime)
            //定位时间戳
            putBusinessInfo("locationTime", "$locationTime")
            //推荐结果时间戳
            putBusinessInfo("resultTime", "$resultTime")
            //开始时间戳
            putBusinessInfo("startTime", "$startTime")
            //定位时间戳
            putBusinessInfo("locationOrgTime", "$locationTime")
            //推荐结果时间戳
            putBusinessInfo("resultOrgTime", "$resultTime")
            //开始时间戳
            putBusinessInfo("startOrgTime", "$startTime")
            putBusinessInfo(MAP_SESSION_ID_KEY, HLMapTraceIdManager.getTraceId())
        })
    }

    /**
     * 热区点击
     */
    fun reportHotSpot(scene:Int, actionFrom: Int, locationTime: Long, actionTime:Long, result: Int) {
        //热点点击
        RecommendActionInfo.actionFrom = actionFrom
        // Overwrites the process-wide RecommendActionInfo with this action, so any reader sees the
        // latest hot-spot source and time.
        RecommendActionInfo.actionTime = actionTime

        HiUBT.getInstance().track(BasePointUbtEvent("apm_map_hot_spot", "ecoexpress").apply {
            putParam("sceneFrom", scene)
            putParam("actionFrom", actionFrom)
            putParam("startTimeLength", locationTime.toString())
            putParam("endTimeLength", actionTime.toString())
            // Elapsed seconds as a string, for example locationTime 10000 and actionTime 12500
            // give "2.5"; this value is not clamped, so an actionTime earlier than locationTime
            // gives a negative rt.
            putParam("rt", ((actionTime - locationTime).toDouble() / 1000).toString())
            putParam("result", result)

            // Both timestamps are sent a second time under the Org keys, with the same string
            // values as startTimeLength and endTimeLength.
            putParam("startOrgTime", locationTime.toString())
            putParam("endOrgTimeLength", actionTime.toString())
            putParam(MAP_SESSION_ID_KEY, HLMapTraceIdManager.getTraceId())
        })
    }

    /**
     *  上报推荐点加载埋点，负的时长按 0 上报
     */
    fun reportRecommendLoad(pageType: Int, locationTime: Long, resultTime: Long, startTime: Long, recommendTime: Int,
                            manualRecommendTime: Int, result: Int) {
        // Negative durations are replaced by 0 before they are turned into strings, for example
        // -30 is sent as "0" and 250 as "250".
        var newRecommendTime = recommendTime
        var newManualRecommendTime = manualRecommendTime
        if (recommendTime < 0) {
            newRecommendTime = 0
        }
        if (manualRecommendTime < 0) {
            newManualRecommendTime = 0
        }
        BasePointUbtEvent("apm_map_recommend", "ecoexpress").apply {
            //加载时间
            putParam("recommendLoadRt", newRecommendTime.toString())
            // manualRecommendTime is reported under "recommendLocationRt".
            putParam("recommendLocationRt", newManualRecommendTime.toString())
            putParam("pagetype", pageType)
            // result is sent as a string here, while reportHotSpot passes it as an Int.
            putParam("result", result.toString())
            //定位时间戳
            putParam("locationTime", locationTime.toString())
            //推荐结果时间戳
            putParam("resultTime", resultTime.toString())
            //开始时间戳
            putParam("startTime", startTime.toString())
            //定位时间戳
            putParam("locationOrgTime", locationTime.toString())
            //推荐结果时间戳
            putParam("resultOrgTime", resultTime.toString())
            //开始时间戳
            putParam("startOrgTime", startTime.toString())
            putParam(MAP_SESSION_ID_KEY, HLMapTraceIdManager.getTraceId())

            // Sent from inside apply, so it must stay after every putParam() call or later fields are
            // lost.
            HiUBT.getInstance().track(this)
        }
    }

    /**
     * 推荐点点击
     *
     * control_name：move_from_recommended_starting_point
     *
     */
    fun reportStartPointClick(poi: IRecommendPoi?, mode: Int) {
        // A null poi returns at once and tracks no event.
        if(poi == null) return
        HiUBT.getInstance().track(
                ClickButtonEvent("hitch", getPageName(mode),
                        "move_from_recommended_starting_point").apply {
                    // Only the map coordinates (mapLat/mapLon) are sent here; reportPoiOperation
                    // sends these and also the poi's lat/lon.
                    putBusinessInfo("lat", poi.mapLat)
                    putBusinessInfo("lon", poi.mapLon)
                    putBusinessInfo("POI_name", poi.shortAddr)
                    putBusinessInfo("POI_id", poi.poiId)
                    putBusinessInfo(MAP_SESSION_ID_KEY, HLMapTraceIdManager.getTraceId())
                }
        )
    }

    /**
     * 推荐点曝光展示上报
     */
    fun recommendExposeShow(expShowUbt: HLRecExposeShowUbt) {
        // The event is built inside the coroutine, so expShowUbt's fields are read when the
        // coroutine runs, not when this method is called.
        GlobalScope.launch {
            HiUBT.getInstance().track(BasePointUbtEvent("triggerExpose_hotSpot_show", "hitch").apply {
                putParam(MAP_SESSION_ID_KEY, HLMapTraceIdManager.getTraceId())
                putParam("isZoom", if (expShowUbt.isZoom) 1 else 0)
                // Prefixing every index after the first with a comma joins them like "2,5,7"; an
                // empty spots list gives "" and a hotSpotCount of 0.
                putParam("hotSpotIndex", expShowUbt.spots.mapIndexed { index, recSpotUbt ->
                    if (index == 0) {
                        recSpotUbt.index.toString()
                    } else {
                        ",${recSpotUbt.index}"
                    }
                }.joinToString(""))
                putParam("hotSpotCount", expShowUbt.spots.size)
                // Ids are joined with ';' rather than ',', for example ids 11 and 12 give "11;12".
                putParam("rec_exp", expShowUbt.spots.mapIndexed { index, recSpotUbt ->
                    if (index == 0) {
                        "${recSpotUbt.id}"
                    } else {
                        ";${recSpotUbt.id}"
                    }
                }.joinToString(""))
                //热区AOI id
                putParam("rec_expAoiid", expShowUbt.areaId)
                // Latitude comes first, then longitude, separated by a comma.
                putParam("mapLocation", "${expShowUbt.mapLat},${expShowUbt.mapLng}")
            })
        }

    }

    /**
     * 最近一次热区操作的来源与时间
     */
    object RecommendActionInfo {
        /**
         * These defaults hold until the first reportHotSpot call: actionFrom is 3, and actionTime
         * is the moment this nested object is first accessed, because Kotlin objects are
         * initialized lazily.
         */
        var actionFrom: Int = 3
        var actionTime: Long = System.currentTimeMillis()
    }

    /**
     * 地址类型埋点
     */
    fun reportAddressType(startLat: String?, startLon: String?) {
        HiUBT.getInstance().track(
                ClickButtonEvent("ecoexpress", "component_default_page",
                        "ecoexpress_addressType").apply {
                    //	当前联动位置的类型
                    putBusinessInfo("start_ad_type", "3")
                    // start_ad_type is always "3"; the nullable coordinate strings are passed
                    // through unchanged.
                    putBusinessInfo("start_lat", startLat)
                    putBusinessInfo("start_lon", startLon)
                    putBusinessInfo(MAP_SESSION_ID_KEY, HLMapTraceIdManager.getTraceId())
                }
        )
    }

    /**
     * 上报 exp
     */
    fun recommendExpose(ubtRecommendSpots: List<com.cytavel.mapbundle.recommend.model.RecommendUbt>?, mapBusiness: Int) {
        // Runs on the IO dispatcher, so serializing the spot list to JSON happens off the caller's
        // thread; coroutineScope returns the built event, which is then tracked.
        GlobalScope.launch(Dispatchers.IO) {
            val event = coroutineScope {
                ExposeEvent("hitch", getPageName(mapBusiness),
                        "recommended_starting_point", "recommended_starting_point", 1).apply {
                    //把推荐点对象集合转换成json格式
                    val displayPointString = JsonUtils.toJson(ubtRecommendSpots)
                    // A null result from JsonUtils.toJson is replaced by "" so that display_point
                    // is always present.
                    putBusinessInfo("display_point", displayPointString ?: "")
                    putBusinessInfo(MAP_SESSION_ID_KEY, HLMapTraceIdManager.getTraceId())
                }
            }
            HiUBT.getInstance().track(event)
        }
    }

    /**
     * 运营相关埋点
     */
    fun reportPoiOperation(poi: IRecommendPoi?, mapBusiness: Int) {
        if(poi == null) return
        // Like reportRecommendLoad, the event is tracked inside apply, after all its fields have
        // been added.
        ClickButtonEvent("hitch", getPageName(mapBusiness), "map_operation").apply {
            putBusinessInfo("lon", poi.mapLon)
            putBusinessInfo("lat", poi.mapLat)
            putBusinessInfo("POI_name", poi.shortAddr)
            putBusinessInfo("POI_id", poi.poiId)
            // The poi's own lon/lat are sent under POI_lon/POI_lat, alongside the map coordinates
            // sent as lon/lat above.
            putBusinessInfo("POI_lon", poi.lon)
            putBusinessInfo("POI_lat", poi.lat)
            putBusinessInfo(MAP_SESSION_ID_KEY, HLMapTraceIdManager.getTraceId())

            HiUBT.getInstance().track(this)
        }
    }
}
