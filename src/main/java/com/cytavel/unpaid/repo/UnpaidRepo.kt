package com.cytavel.unpaid.repo

import android.app.Activity
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.unpaid.model.UnpaidService
import com.cytavel.unpaid.model.entity.UnPaidInfo
import com.cytavel.unpaid.model.entity.UnpaidOrder
import com.cytavel.unpaid.model.request.UnpaidOrderRequest
import com.cytavel.unpaid.net.UnpaidNetClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The unpaid cashier's data: the orders last loaded, kept until the cashier is done with them. */
object UnpaidRepo {

    @Volatile
    private var orderInfo: UnPaidInfo? = null

    fun getOrderInfo(): UnPaidInfo? = orderInfo

    fun setOrderInfo(info: UnPaidInfo) {
        orderInfo = info
    }

    fun clearOrderInfo() {
        orderInfo = null
    }

    /** The order whose picked products are confirmed before paying: the first that sells any. */
    fun getConfirmOrder(): UnpaidOrder? = orderInfo?.orders?.firstOrNull { !it.products.isNullOrEmpty() }

    /**
     * Loads the unpaid orders (refresh 1: priced with the products picked) and keeps them; a failure keeps the
     * orders loaded before. Answers arrive on the main thread, and none once the activity is closing.
     */
    fun loadOrderInfo(
        activity: Activity,
        refresh: Int,
        productIds: Set<String>?,
        lifeCollection: String?,
        onSuccess: (UnPaidInfo?) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val request = UnpaidOrderRequest().apply {
            this.refresh = refresh
            this.productIds = productIds?.toList()
            this.lifeCollection = lifeCollection
        }
        UnpaidNetClient.getService(UnpaidService::class.java).queryUnpaidOrders(request)
            .enqueue(object : Callback<HiResponse<UnPaidInfo>> {
                override fun onResponse(call: Call<HiResponse<UnPaidInfo>>, response: Response<HiResponse<UnPaidInfo>>) {
                    if (activity.isFinishing || activity.isDestroyed) return
                    val body = response.body()
                    if (body != null && body.isSuccess) {
                        orderInfo = body.data
                        onSuccess(body.data)
                    } else {
                        onFail(body?.code ?: response.code(), body?.msg ?: response.message())
                    }
                }

                override fun onFailure(call: Call<HiResponse<UnPaidInfo>>, t: Throwable) {
                    if (activity.isFinishing || activity.isDestroyed) return
                    onFail(-1002, "网络异常，请稍后再试")
                }
            })
    }
}
