/*
 * Runs the two web POI searches against the LBS service. Each builds the query JSON, signs it with
 * the secret key and a millisecond timestamp, and wraps both in a request named for the server
 * method. It then sends the request through HLMapLbsRepo and turns the returned POIs into
 * HLPoiItem values. The two methods differ only in the request class and method name, so a change
 * to the argument building usually has to be made in both.
 */
package com.cytavel.map.manager

import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.net.api.HLPoiSearchRequest
import com.cytavel.map.model.net.api.HLPoiSmartSearchRequest
import com.cytavel.map.model.net.repo.HLMapLbsRepo
import com.cytavel.map.model.poi.HLPoiErrorInfo
import com.cytavel.map.model.poi.HLPoiItem
import com.cytavel.map.model.poi.HLPoiQueryParams
import com.cytavel.map.model.poi.HLPoiWebResult
import com.cytavel.map.model.poi.PoiArg1
import com.cytavel.map.model.poi.PoiData
import com.cytavel.map.model.poi.SmartPoiArg0
import com.cytavel.map.utils.HLMapUtils

object HLWebPoiManager {

    /**
     * 智能搜索-周边poi
     */
    suspend fun getSmartPoiSearchResult(query: HLPoiQueryParams): HLPoiWebResult {
        val queryResult = HLPoiWebResult()

        val poiArg0 = SmartPoiArg0().apply {
            city = query.cityCode
            locationCity = query.locationCity
            keywords = listOf(query.keyWord)
            // The location is sent only when both coordinates are above zero, so a point with
            // either coordinate at or below zero is searched without one.
            if (query.latitude > 0 && query.longitude > 0)
                location = HLLatLonPoint(query.latitude, query.longitude)
            children = if (query.requireSubPoi) 1 else 0
            abType = query.apiABType
            offset = query.pageSize
        }
        // The signature is computed over this exact JSON string, which is also what is sent as
        // arg0; altering it after signing would send data the signature does not cover.
        val arg0 = HLMapUtils.toJson(poiArg0)

        // The same timestamp string goes into both the signature and arg1, so the two come from a
        // single read of the clock.
        val timeStamp = System.currentTimeMillis().toString()
        val signature = HLWebLbsManager.getSignature(arg0, query.secretKey, timeStamp)
        val poiArg1 = PoiArg1().apply {
            this.timestamp = timeStamp
            appKey = query.appKey
            src = "ANDROID_SDK"
            this.signature = signature
        }

        val poiSearchRequest = HLPoiSmartSearchRequest().apply {
            this.arg0 = arg0
            this.arg1 = poiArg1
            this.method = "smartPoiSearch"
        }

        val smartPoiSearchResult = HLMapLbsRepo.getSmartPoiSearchResult(poiSearchRequest)
        val data = smartPoiSearchResult.takeIf { it.isSuccess }?.data
        data?.let {
            // A POI the converter cannot map becomes an empty HLPoiItem rather than being dropped,
            // so the list keeps the server's length and order. Missing pois give an empty list,
            // while a failed call leaves pois at its default.
            val searchEntities = it.data?.pois?.map { PoiData.convertServicePoiData(down = it) ?: HLPoiItem() }
            queryResult.pois = searchEntities ?: mutableListOf()
        }
        // Error info is filled from the response code and message whether or not the call
        // succeeded, with a null message stored as an empty string.
        queryResult.errorInfo = HLPoiErrorInfo(smartPoiSearchResult.code, smartPoiSearchResult.msg ?: "")

        return queryResult
    }

    /**
     * 搜索-周边poi
     */
    suspend fun getPoiSearchResult(query: HLPoiQueryParams): HLPoiWebResult {
        val queryResult = HLPoiWebResult()

        val poiArg0 = SmartPoiArg0().apply {
            city = query.cityCode
            locationCity = query.locationCity
            keywords = listOf(query.keyWord)
            if (query.latitude > 0 && query.longitude > 0)
                location = HLLatLonPoint(query.latitude, query.longitude)
            children = if (query.requireSubPoi) 1 else 0
            abType = query.apiABType
            offset = query.pageSize
        }
        val arg0 = HLMapUtils.toJson(poiArg0)

        val timeStamp = System.currentTimeMillis().toString()
        val signature = HLWebLbsManager.getSignature(arg0, query.secretKey, timeStamp)
        val poiArg1 = PoiArg1().apply {
            this.timestamp = timeStamp
            appKey = query.appKey
            src = "ANDROID_SDK"
            this.signature = signature
        }

        val poiSearchRequest = HLPoiSearchRequest().apply {
            this.arg0 = arg0
            this.arg1 = poiArg1
            this.method = "poiSearch"
        }

        val poiSearchResult = HLMapLbsRepo.getPoiSearchResult(poiSearchRequest)
        val data = poiSearchResult.takeIf { it.isSuccess }?.data
        data?.let {
            val searchEntities = it.data?.pois?.map { PoiData.convertServicePoiData(down = it) ?: HLPoiItem() }
            queryResult.pois = searchEntities ?: mutableListOf()
        }
        queryResult.errorInfo = HLPoiErrorInfo(poiSearchResult.code, poiSearchResult.msg ?: "")

        return queryResult
    }
}
