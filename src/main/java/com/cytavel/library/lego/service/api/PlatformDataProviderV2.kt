/*
 * Fetches module data for a page code through the platform fetcher and delivers the result to a
 * DataCallback on the main thread. requestData builds a ComposeRequest from the RequestParam, the
 * initializer's base params, and the keys and params stored by setModuleKeys and putParam.
 * loadData then runs the call on the IO dispatcher inside coroutineSupport. Configure keys and
 * params before calling requestData, and call release when finished. Mock mode takes effect only
 * while isDebugEnabled returns true.
 */
package com.cytavel.library.lego.service.api

import android.content.Context
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.library.lego.engine.service.IDataProvider
import com.cytavel.library.lego.engine.service.RequestParam
import com.cytavel.library.lego.engine.support.CoroutineSupport
import com.cytavel.library.lego.getInitializer
import com.cytavel.library.lego.utils.isDebugEnabled
import com.cytavel.networking.http.core.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlatformDataProviderV2(context: Context) : IDataProvider {
    var context: Context? = context

    var mockMode = false

    private val coroutineSupport by lazy { CoroutineSupport() }

    private var params: Map<String, Any?>? = null
    private var moduleKeys: Array<String>? = null

    companion object {
        const val REQUEST_CODE = 8111
    }

    private fun <T> createService(c: Class<T>): T {
        return FetchManager.getInstance().getFetcher(BizTypeEnum.PLATFORM.bizType).create(c)
    }

    private fun loadData(request: ComposeRequest, callback: IDataProvider.DataCallback, mock: Boolean) {
        //创建一个协程，并协程切换至 retrofit 对应的线程池中发送请求
        coroutineSupport.launch(Dispatchers.IO) {
            try {
                val service = createService(LegoDataService::class.java)   //此处复用legao的Service
                // mock selects fetchMockData instead of fetchData, and both calls take the same
                // request.
                val call = if (mock) service.fetchMockData(request) else service.fetchData(request)
                val response = call.await()
                //请求结束后，切换至 UI 线程，并调用 callback
                withContext(Dispatchers.Main) {
                    // A successful response with null data still reaches onSuccess, as an empty
                    // list.
                    if (response.isSuccess) callback.onSuccess(response.data ?: mutableListOf())
                    else callback.onError(response.code, response.msg)
                }
            } catch (e: Exception) {
                //请求结束后，切换至 UI 线程，并调用 callback
                withContext(Dispatchers.Main) {
                    // Any exception, including one from creating the service or awaiting the call,
                    // is reported as code -1 with the exception message, which may be null.
                    callback.onError(-1, e.message)
                }
            }
        }
    }

    override fun requestData(param: RequestParam?, callback: IDataProvider.DataCallback) {
        if (context == null) return
        // When debugging is off, any earlier true value of mockMode is discarded on every request.
        if (!isDebugEnabled()) {
            //DEBUG 包外部无法设置mock 模式
            mockMode = false
        }

        // A null param passes a null pageCode, not the constructor's empty-string default.
        val request = ComposeRequest(param?.pageCode)

        // Each base value is converted with toString. A missing key or a null map leaves that
        // field as an empty string.
        getInitializer()?.getBaseParams(context ?: return)?.let {
            request.uid = it["uid"]?.toString() ?: ""
            request.lat = it["lat"]?.toString() ?: ""
            request.lng = it["lng"]?.toString() ?: ""
            request.originCityCode = it["originCityCode"]?.toString() ?: ""
            request.originAdCode = it["originAdCode"]?.toString() ?: ""
            request.cityCode = it["cityCode"]?.toString() ?: ""
            request.adCode = it["adCode"]?.toString() ?: ""

        }

        // Keys carried on the param take priority. The stored keys are used only when the param or
        // its moduleKeys is null.
        request.moduleKey = param?.moduleKeys ?: moduleKeys

        // The map is copied, so later putParam calls do not change this request.
        request.params = params?.toMap()

        loadData(request, callback, mockMode)
    }

    override fun release() {
        coroutineSupport.release()
    }

    fun putParam(key: String, value: Any?): PlatformDataProviderV2 {
        if (params == null) {
            params = HashMap()
        }
        (params as? HashMap<String, Any?>)?.put(key, value)
        return this
    }

    /**
     * Module keys used when the request param carries none.
     */
    fun setModuleKeys(vararg moduleKeys: String): PlatformDataProviderV2 {
        // Stores a fresh array, so a caller's later changes to its own array do not reach the
        // stored keys.
        this.moduleKeys = moduleKeys.toList().toTypedArray()
        return this
    }
}
