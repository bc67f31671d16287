/*
 * Loads a paged e-commerce goods list for a home feed and hands each page to a view. setLoading
 * first fetches a trace id on a coroutine, then loads either page one or the next page. Each load
 * builds a request from the shared fields (pageNum, pageSize, saleCityCode, senseKey,
 * readyForStagger), logs the response as an event, stamps the trace id on every item and calls the
 * view. refresh should run first, because it starts the coroutine support and looks up
 * moduleCardApi; until then no cards are excluded. search only stores the scene key that later
 * requests use.
 */
package com.cytavel.pegasus.ecommerce.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.pegasus.ecommerce.IECModuleCardApi
import com.cytavel.pegasus.ecommerce.api.net.ECommerceNetClient
import com.cytavel.pegasus.ecommerce.common.getSenseCode
import com.cytavel.pegasus.ecommerce.common.logDebug
import com.cytavel.pegasus.ecommerce.model.ECommerceHomeListService
import com.cytavel.pegasus.ecommerce.model.entity.ECommerceEntity
import com.cytavel.pegasus.ecommerce.model.request.ECommerceHomeListRequest
import com.cytavel.pegasus.ecommerce.model.request.ECommerceHomeTraceIdRequest
import com.cytavel.pegasus.ecommerce.ubt.ECommerceCustomEvent
import com.cytavel.pegasus.ecommerce.ubt.bury
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.router.HelloRouter
import com.cytavel.user.service.services.localcity.ILocalCityInfoService
import com.cytavel.user.service.services.localcity.model.LocalCityInfo

import kotlinx.coroutines.launch

class ECommerceHomeListPresenterImpl(var context: Context, var view: ECommerceHomeListPresenter.View? = null) :
    ECommerceHomeListPresenter {

    /**
     * Copied unchanged into every list request, so a caller can change it between loads.
     */
    var readyForStagger = 1
    private val coroutineSupport: CoroutineSupport = CoroutineSupport()
    /**
     * Page index sent to the server. loadFirstPage sets it to 1, and loadMore adds one before each
     * request.
     */
    private var pageNum = 0
    private var pageSize = 10
    /**
     * Read once when the presenter is built, so a later location change does not reach the
     * requests.
     */
    private var saleCityCode: String? = LocationManager.getInstance().cityCode
    /**
     * Set by search. It is sent as the request scene and, through getSenseCode, as the request
     * source.
     */
    private var senseKey = ""
    private var localCityInfo: LocalCityInfo? = null
    private var localCityReceiver: BroadcastReceiver? = null
    /**
     * Filled by refresh. While it is null, isNewModuleCard is never asked and excludeCards stays
     * unset.
     */
    private var moduleCardApi: IECModuleCardApi? = null

    override fun init(context: Context) {
    }

    override fun search(senseKey: String) {
        this.senseKey = senseKey
    }

    /**
     * Records one "hotel_net_event" for each list response, success or failure. A null request,
     * flag or data gives a null value, and a missing action gives an empty string.
     */
    private fun logNetEvent(request: ECommerceHomeListRequest?, listResp: HiResponse<List<ECommerceEntity>>, isRefresh: Boolean?) {
        (
            ECommerceCustomEvent(
                "hotel_net_event", "net"
            ).apply {
                putBusinessInfo("request", request?.toString())
                putBusinessInfo("action", request?.action ?: "")
                putBusinessInfo("refresh", isRefresh?.toString())
                putBusinessInfo("code", listResp.code.toString())
                putBusinessInfo("msg", listResp.msg)
                putBusinessInfo("response", listResp.data?.toString())
            }
        ).bury()
    }

    /**
     * A true flag starts again from page 1 and replaces the list, and a false flag fetches the
     * next page and appends it.
     */
    private fun loadByRefresh(isRefresh: Boolean, traceId: String?) {
        if (isRefresh) {
            loadFirstPage(traceId)
        } else {
            loadMore(traceId)
        }
    }

    /**
     * A failed trace id call does not stop loading. The list still loads, but with a null trace
     * id, so its items carry no trace id.
     */
    override fun setLoading(isRefresh: Boolean) {
        coroutineSupport.launch {
            val traceIdResp =
                ECommerceNetClient.getMarketingRetrofit().create(ECommerceHomeListService::class.java)
                    .getGoodsTraceId(ECommerceHomeTraceIdRequest()).await()

            if (traceIdResp.isSuccess) {
                loadByRefresh(isRefresh, traceIdResp.data)
            } else {
                loadByRefresh(isRefresh, null)
            }
        }

    }

    override fun loadMore() {
        coroutineSupport.release()
    }

    private fun loadMore(traceId: String?) {
        pageNum++
        val request = ECommerceHomeListRequest()

        request.apply {
            this.pageSize = this@ECommerceHomeListPresenterImpl.pageSize
            this.pageNum = this@ECommerceHomeListPresenterImpl.pageNum
            this.saleCityCode = this@ECommerceHomeListPresenterImpl.saleCityCode
            this.scene = this@ECommerceHomeListPresenterImpl.senseKey
            this.readyForStagger = this@ECommerceHomeListPresenterImpl.readyForStagger
            this.source = getSenseCode(this@ECommerceHomeListPresenterImpl.senseKey)
        }

        val newModuleCard = moduleCardApi?.isNewModuleCard(context)
        // Only an explicit true excludes cards; a null result (no api) or false leaves the request
        // unchanged.
        if (newModuleCard == true) {
            request.excludeCards = mutableListOf(1, 5)
        }

        logDebug("hellomall.goods.waterfall >> ${request.scene} ${request.pageNum} newModuleCard: ${newModuleCard}")

        coroutineSupport.launch {
            val listResp = ECommerceNetClient.getMarketingRetrofit().create(ECommerceHomeListService::class.java)
                .fetchHomeECommerceList(request).await()
            if (listResp.isSuccess) {
                logNetEvent(request, listResp, false)
                val data = listResp.data?.toList()?.toMutableList()
                val size = data?.size ?: 0
                // A successful but null or empty page is treated as the end of the list, and
                // pageNum stays advanced.
                if (size > 0) {
                    // size is above zero only when data is non-null, so the non-null assertion
                    // holds here.
                    applyTraceId(data, traceId) { view?.addMoreList(data!!) }
                } else {
                    view?.noMoreData()
                }
            } else {
                logNetEvent(request, listResp, false)
                pageNum -= 1
                view?.onServerError(listResp.msg)
            }
        }
    }

    /**
     * Sets traceId on every item, even when traceId is null. The callback runs whether or not data
     * had items.
     */
    private fun applyTraceId(data: List<ECommerceEntity>?, traceId: String?, function: (() -> Unit)?) {

        if (data != null && data.size > 0) {
            for (datum in data) {
                datum.traceId = traceId
            }
        }

        function?.invoke()
    }


    private fun loadFirstPage(traceId: String?) {
        // Always restarts at 1, whatever was loaded before, so a refresh after several loadMore
        // calls begins paging again.
        pageNum = 1
        val request = ECommerceHomeListRequest()
        request.apply {
            this.pageSize = this@ECommerceHomeListPresenterImpl.pageSize
            this.pageNum = this@ECommerceHomeListPresenterImpl.pageNum
            this.saleCityCode = this@ECommerceHomeListPresenterImpl.saleCityCode
            this.scene = this@ECommerceHomeListPresenterImpl.senseKey
            this.readyForStagger = this@ECommerceHomeListPresenterImpl.readyForStagger
            this.source = getSenseCode(this@ECommerceHomeListPresenterImpl.senseKey)
        }

        val newModuleCard = moduleCardApi?.isNewModuleCard(context)
        if (newModuleCard == true) {
            request.excludeCards = mutableListOf(1, 5)
        }


        logDebug("hellomall.goods.waterfall >> ${request.scene} ${request.pageNum} newModuleCard: ${newModuleCard}")

        coroutineSupport.launch {
            val listResp = ECommerceNetClient.getMarketingRetrofit().create(ECommerceHomeListService::class.java)
                .fetchHomeECommerceList(request).await()
            // Unlike loadMore, a failed first page reports noMoreData rather than onServerError,
            // and pageNum stays 1.
            if (listResp.isSuccess) {
                logNetEvent(request, listResp, true)
                val data = listResp.data?.toList()?.toMutableList()
                if (data != null && data.size > 0) {
                    applyTraceId(data, traceId) { view?.showNetList(data) }
                } else {
                    view?.noMoreData()
                }
            } else {
                logNetEvent(request, listResp, true)
                view?.noMoreData()
            }
        }


    }

    private fun registerLocalCityReceiver() {
        if (localCityReceiver == null) {
            localCityReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    run {
                        localCityInfo = intent?.getSerializableExtra("localCity") as LocalCityInfo?
                        Logger.debug("获取到广播的变化城市" + localCityInfo?.cityName)
                    }
                }
            }
        }
        try {
            val localBroadcastManager = LocalBroadcastManager.getInstance(context)
            localBroadcastManager?.registerReceiver(
                localCityReceiver!!,
                IntentFilter("com.cytavel.userbundle.local_city")
            )
        } catch (e: Exception) {
            Logger.e(e.message)
        }
    }

    private fun unregisterLocalCityReceiver() {
        try {
            if (localCityReceiver != null) {
                val localBroadcastManager = LocalBroadcastManager.getInstance(context)
                localBroadcastManager?.unregisterReceiver(
                    localCityReceiver!!
                )
            }
        } catch (e: Exception) {
            Logger.e(e.message)
        }
    }

    /**
     * Starts the coroutine support that every launch in this class uses. Router lookups are
     * wrapped so that a failure is only printed, and any field not yet assigned keeps its earlier
     * value.
     */
    override fun refresh() {
        coroutineSupport.start()
        try {
            val iLocalCityInfoService = HelloRouter.getService(ILocalCityInfoService::class.java)
            localCityInfo = iLocalCityInfoService?.getLocalCityInfo(context)
            moduleCardApi = HelloRouter.getService(IECModuleCardApi::class.java)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

}
