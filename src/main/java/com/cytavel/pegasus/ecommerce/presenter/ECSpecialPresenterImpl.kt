/*
 * Loads a paged list of activity venues for the view: refresh and loadMore each fetch a trace id
 * first, then request venues and stamp that id on each returned entity. Calls share the next page
 * number and the scene from setSenseKey. onDestroy cancels every coroutine launched here.
 */
package com.cytavel.pegasus.ecommerce.presenter

import android.content.Context

import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.networking.http.core.await
import com.cytavel.pegasus.ecommerce.api.net.ECommerceNetClient
import com.cytavel.pegasus.ecommerce.common.logDebug
import com.cytavel.pegasus.ecommerce.model.ECommerceHomeListService
import com.cytavel.pegasus.ecommerce.model.request.ECVenueActListRequest
import com.cytavel.pegasus.ecommerce.model.request.ECommerceHomeTraceIdRequest
import com.cytavel.router.HelloRouter
import com.cytavel.user.service.services.localcity.ILocalCityInfoService
import com.cytavel.user.service.services.localcity.model.LocalCityInfo

import kotlinx.coroutines.launch

class ECSpecialPresenterImpl(
    private val context: Context,
    private val view: IECSpecialPresenter.IView
) : IECSpecialPresenter {

    //协程相关
    private val coroutineSupport = CoroutineSupport()
    /**
     * The service is built on first use and reused afterwards.
     */
    private val serviceLazy = lazy {
        return@lazy ECommerceNetClient.getMarketingRetrofit()
            .create(ECommerceHomeListService::class.java)
    }

    private fun resolveService() = serviceLazy.value

    private var localCityInfo: LocalCityInfo? = null
    private var pageNum = 1
    private var senseKey: String? = null

    private fun requestTraceId(isRefresh: Boolean) {
        coroutineSupport.launch {
            val response = resolveService().getGoodsTraceId(ECommerceHomeTraceIdRequest()).await()
            if (response.isSuccess) {
                requestVenueList(isRefresh, response.data)
            } else {
                // A failed trace-id call still loads venues, just with an empty trace id.
                requestVenueList(isRefresh, "")
            }
        }
    }

    private fun requestVenueList(isRefresh: Boolean, traceId: String) {
        coroutineSupport.launch {
            val request = ECVenueActListRequest()
            // Refresh always asks for page 1; loadMore asks for the stored pageNum.
            request.pageNum = if (isRefresh) 1 else pageNum
            // Replaces the "appHome" default, so scene is null until setSenseKey is called.
            request.scene = senseKey
            logDebug("activity.venue.list >> ${request.scene} ${request.pageNum} traceId: $traceId")
            val response = resolveService().fetchVenueActList(request).await()
            if (response.isSuccess) {
                val data = response.data
                if (!data.isNullOrEmpty()) {
                    // A refresh that loads page 1 sets pageNum to 2 for the next loadMore; empty
                    // or failed responses leave it unchanged.
                    pageNum = request.pageNum + 1
                    for(entity in data){
                        // Null entries are skipped, not removed, before the list is copied for the
                        // view.
                        entity?._traceId = traceId
                    }
                    view.onLoadVenueSuccess(isRefresh, data.toMutableList())
                } else {
                    view.onLoadVenueNoData(isRefresh)
                }
            } else {
                view.onLoadVenueFailed(isRefresh)
            }
        }
    }

    override fun loadLocalCity() {
        // Stays null when no ILocalCityInfoService is registered.
        localCityInfo = HelloRouter.getService(ILocalCityInfoService::class.java)?.getLocalCityInfo(context)
    }

    override fun setSenseKey(senseKey: String) {
        this.senseKey = senseKey
    }

    override fun refresh() {
        requestTraceId(true)
    }

    override fun loadMore() {
        requestTraceId(false)
    }

    override fun onDestroy() {
        coroutineSupport.cancel()
    }

}
