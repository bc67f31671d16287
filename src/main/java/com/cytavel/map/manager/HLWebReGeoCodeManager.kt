/*
 * Fetches a reverse geocode for a point from the LBS service and takes the first returned address.
 * The context overload adds a cooldown: lastRequestTime is set only when a response carries a
 * retry error code. Until more than 2 ms have passed, no request is sent, and applyCacheStatus
 * sets the query's status from the local cache instead. The overload without a context always
 * sends the request and leaves both status and lastRequestTime untouched.
 */
package com.cytavel.map.manager

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.cytavel.map.cache.HLMapCacheManager
import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.net.api.HLReGeoCodeRequest
import com.cytavel.map.model.net.repo.HLMapLbsRepo
import com.cytavel.map.model.regeo.HLReGeoAddress
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.map.model.regeo.HLReGeoCodeResult
import com.cytavel.map.model.regeo.ReGeoArg0
import com.cytavel.map.model.regeo.ReGeoArg1
import com.cytavel.map.utils.HLMapUtils

object HLWebReGeoCodeManager {

    //请求时间：重试策略相关
    private var lastRequestTime = 0L

    fun getLastRequestTime(): Long {
        return lastRequestTime
    }

    fun setLastRequestTime(time: Long) {
        this.lastRequestTime = time
    }

    fun isCooldownElapsed(now: Long): Boolean {
        // The comparison is strictly greater: with lastRequestTime 1000, now 1002 still blocks and
        // now 1003 passes.
        return now - lastRequestTime > 2
    }

    suspend fun getReGeoCodeResult(context: Context, query: HLReGeoCodeQuery): HLReGeoCodeResult {
        val queryResult = HLReGeoCodeResult()
        queryResult.reGeoQuery = query

        //构建请求参数
        val arg0 = ReGeoArg0(query.point, query.radius)
        val jsonArg0 = HLMapUtils.toJson(arg0)

        val timeStamp = System.currentTimeMillis().toString()
        val signature = HLWebLbsManager.getSignature(jsonArg0, query.secretKey, timeStamp)
        val reGeoArg1 = ReGeoArg1(timeStamp, query.appKey, "ANDROID_SDK", signature)

        val now = System.currentTimeMillis()
        // When blocked, the returned result has no address or error info; only query.status is
        // changed.
        if (!isCooldownElapsed(now)) {
            return applyCacheStatus(context, query, queryResult)
        }
        val reGeoRequest = HLReGeoCodeRequest().apply {
            this.arg0 = jsonArg0
            this.arg1 = reGeoArg1
        }


        val geoCodeResult = HLMapLbsRepo.getReGeoCodeResult(reGeoRequest)
        val geoCodeEntity = geoCodeResult.takeIf { it.isSuccess }?.data
        geoCodeEntity?.let {
            val regeocodes = it.data?.reGeoCodesList
            regeocodes?.let {
                if (it.isNotEmpty()) {
                    queryResult.reGeoAddress = HLReGeoAddress.convertHLWebReGeoAddress(down = regeocodes[0])
                }
            }
        }
        queryResult.errorInfo = HLLBSErrorInfo(geoCodeResult.code, geoCodeResult.msg ?: "")

        val infoCode = geoCodeResult.data?.infoCode?.toInt()
        val errorInfo = queryResult.errorInfo
        if (errorInfo != null) {
            // Either the service's infoCode or the response code can trigger the retry path.
            val shouldRetry = HLWebLbsManager.isRetryErrorCode(infoCode) || HLWebLbsManager.isRetryErrorCode(errorInfo.errorCode)

            if (shouldRetry) {
                // This starts the cooldown; the result, with whatever address and error were
                // parsed, is still returned after the cache status is applied.
                setLastRequestTime(System.currentTimeMillis())
                return applyCacheStatus(context, query, queryResult)
            }
            // Status is set here only when the response was not a retry case, and it depends on
            // whether the error code is zero.
            query.status = if (errorInfo.errorCode == 0) "2" else "3"
        }

        return queryResult
    }

    suspend fun getReGeoCodeResult(query: HLReGeoCodeQuery): HLReGeoCodeResult {
        val queryResult = HLReGeoCodeResult()
        queryResult.reGeoQuery = query

        //构建请求参数
        val arg0 = ReGeoArg0(query.point, query.radius)
        // This overload serialises with GsonUtils rather than HLMapUtils; the signature is
        // computed over this string in either case.
        val jsonArg0 = GsonUtils.toJson(arg0)

        val timeStamp = System.currentTimeMillis().toString()
        val signature = HLWebLbsManager.getSignature(jsonArg0, query.secretKey, timeStamp)
        val reGeoArg1 = ReGeoArg1(timeStamp, query.appKey, "ANDROID_SDK", signature)

        val reGeoRequest = HLReGeoCodeRequest().apply {
            this.arg0 = jsonArg0
            this.arg1 = reGeoArg1
        }
        val geoCodeResult = HLMapLbsRepo.getReGeoCodeResult(reGeoRequest)
        val geoCodeEntity = geoCodeResult.takeIf { it.isSuccess }?.data

        geoCodeEntity?.let {
            val regeocodes = it.data?.reGeoCodesList
            regeocodes?.let {
                if (it.isNotEmpty()) {
                    queryResult.reGeoAddress = HLReGeoAddress.convertHLWebReGeoAddress(down = regeocodes[0])
                }
            }
        }
        queryResult.errorInfo = HLLBSErrorInfo(geoCodeResult.code, geoCodeResult.msg ?: "")
        return queryResult
    }


    /**
     * Status becomes "11" when a cache entry exists for the point and "-1" when none does. A null
     * point or a thrown exception leaves status as it was, and preResult is returned unchanged.
     */
    fun applyCacheStatus(context: Context, query: HLReGeoCodeQuery, preResult: HLReGeoCodeResult): HLReGeoCodeResult {
        try {
            query.point?.run {
                val isWithinCache = HLMapCacheManager.getReGeoCodeCache(context, lat, lng)
                query.status = if (isWithinCache != null) "11" else "-1"
            }
        } catch (e: Exception) {
        }
        return preResult
    }


}
