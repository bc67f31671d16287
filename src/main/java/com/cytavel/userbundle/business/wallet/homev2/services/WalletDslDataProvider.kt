/*
 * Fetches the wallet page's modules for the lego engine. requestData builds a ComposeRequest from
 * the engine's page code and module keys, posts it through the platform fetcher on the IO
 * dispatcher, then switches to the main thread so the callback never runs on IO. A successful
 * answer goes to handleLoadResult with the callback; any failure becomes onError. release hands
 * teardown to the shared coroutineSupport.
 */
package com.cytavel.userbundle.business.wallet.homev2.services

import android.content.Context
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.library.lego.engine.service.IDataProvider
import com.cytavel.library.lego.engine.service.RequestParam
import com.cytavel.library.lego.engine.support.CoroutineSupport
import com.cytavel.library.lego.service.api.ComposeRequest
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.pegasus.ecommerce.IECModuleCardApi
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.business.wallet.homev2.model.entity.LegoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The wallet page's modules (lego.bff.data); the answer is turned into modules by handleLoadResult. */
class WalletDslDataProvider(context: Context) : IDataProvider {
    var context: Context? = context

    /**
     * Created on first use, so a provider that never requests data never builds one.
     */
    private val coroutineSupport by lazy { CoroutineSupport() }

    fun getEcModuleCardApi(): IECModuleCardApi? = HelloRouter.getService(IECModuleCardApi::class.java)

    override fun requestData(param: RequestParam?, callback: IDataProvider.DataCallback) {
        // A null param gives a request with a null page code and null module keys rather than
        // stopping early.
        val request = ComposeRequest(param?.pageCode).apply { moduleKey = param?.moduleKeys }
        coroutineSupport.launch(Dispatchers.IO) {
            // getFetcher, create and await all sit inside runCatching, so a failure at any of
            // those steps is reported through onError instead of being thrown on the IO thread.
            val result = runCatching {
                FetchManager.getInstance().getFetcher(BizTypeEnum.PLATFORM.bizType)
                    .create(WalletDslService::class.java).fetchData(request).await()
            }
            withContext(Dispatchers.Main) {
                result.onSuccess { handleLoadResult(it, callback) }
                    .onFailure { callback.onError(-1, it.message) }
            }
        }
    }

    override fun release() {
        coroutineSupport.release()
    }
}

interface WalletDslService {
    @POST
    fun fetchData(@Body request: ComposeRequest): Call<HiResponse<MutableList<LegoEntity>>>
}
