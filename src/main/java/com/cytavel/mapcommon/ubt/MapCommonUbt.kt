/*
 * Sends two tracking events when an order is bound to the map: an order-binding event and a
 * location-correction event. Both events carry the same trace id. It is read once before either
 * event is sent and reloaded only after both are sent. Each event builder catches and prints its
 * own exceptions, so a failure in one does not stop the other or the reload.
 */
package com.cytavel.mapcommon.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.mapbundle.HLMapTraceIdManager
import com.cytavel.mapbundle.datasource.LocationDataStoreManager
import com.cytavel.recommend.utils.MapABUtil
import com.cytavel.recommend.utils.RecommendUbt

object MapCommonUbt {
    /**
     * 上报订单信息
     */
    fun ubtBindOrder(bizInfo: MapBizInfo? = null) {
        // Reading the id once keeps both events on the same value, even though reloadTraceId runs
        // afterwards.
        val traceId = HLMapTraceIdManager.getTraceId()
        ubtPublishOrder(bizInfo, traceId)
        ubtLocCorrect(traceId)
        HLMapTraceIdManager.reloadTraceId()
    }

    private fun ubtLocCorrect(traceId: String? = null) {
        try {
            val locationInfo = LocationDataStoreManager.getInstance().locationDataSourceJson
            // The start source and its time are turned into text with toString, so a null value
            // becomes the string "null".
            val startSource = RecommendUbt.RecommendActionInfo.actionFrom.toString()
            val startSourceTime = RecommendUbt.RecommendActionInfo.actionTime.toString()
            BasePointUbtEvent("Userdevice_position_correct", "platform").apply {
                putParam("map_session_id",traceId ?: "")
                putParam("location_info", locationInfo ?: "")
                putParam("start_source", startSource)
                putParam("start_source_time", startSourceTime)
            }.also {
                HiUBT.getInstance().track(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun ubtPublishOrder(bizInfo: MapBizInfo? = null, traceId: String? = null) {
        try {
            BasePointUbtEvent("map_orderbinding", "platform").apply {
                // A null trace id, order id or business line is sent as an empty string rather
                // than left out.
                putParam("map_session_id",traceId ?: "")

                val orderId = bizInfo?.paxOrderId
                putParam("order_id", orderId ?: "")

                val source = bizInfo?.businessLine
                putParam("business_line", source ?: "")

                // is_self is "1" when the grey switch is on, otherwise "2".
                val token = if (MapABUtil.isGreyEnabled()) "1" else "2"
                putParam("is_self", token)
            }.also {
                HiUBT.getInstance().track(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
