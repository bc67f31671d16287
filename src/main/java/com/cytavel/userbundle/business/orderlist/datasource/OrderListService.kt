/*
 * Three Retrofit POST calls for the order screens, each marked @MustLogin: a page of the order
 * list, the page set-up with its tabs and help and invoice links, and the user's arrears balance.
 * Each returns an unexecuted Call wrapping a HiResponse, which the presenters run with await.
 */
package com.cytavel.userbundle.business.orderlist.datasource

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.orderlist.model.OrderListRequest
import com.cytavel.userbundle.business.orderlist.model.OrderListResult
import com.cytavel.userbundle.business.orderlist.model.OrderArrears
import com.cytavel.userbundle.business.orderlist.model.OrderArrearsRequest
import com.cytavel.userbundle.business.orderlist.model.OrderPagesConfig
import com.cytavel.userbundle.business.orderlist.model.OrderPagesConfigRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface OrderListService {
    /**
     * The request's lastOrderId is the paging cursor, an empty string for the first page.
     */
    @MustLogin
    @POST
    fun fetchOrderList(@Body request: OrderListRequest): Call<HiResponse<OrderListResult>>

    @MustLogin
    @POST
    fun fetchPagesConfig(@Body request: OrderPagesConfigRequest): Call<HiResponse<OrderPagesConfig>>

    @MustLogin
    @POST
    fun fetchArrears(@Body request: OrderArrearsRequest): Call<HiResponse<OrderArrears>>
}
