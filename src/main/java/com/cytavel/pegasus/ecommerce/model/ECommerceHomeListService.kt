/*
 * Retrofit interface for the e-commerce home screen: each method sends its request object as the
 * POST body and returns a Call of HiResponse, which does nothing until executed or enqueued.
 */
package com.cytavel.pegasus.ecommerce.model

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.pegasus.ecommerce.model.entity.ECBrandActEntity
import com.cytavel.pegasus.ecommerce.model.entity.ECSuperBrandActInfo
import com.cytavel.pegasus.ecommerce.model.entity.ECommerceEntity
import com.cytavel.pegasus.ecommerce.model.request.ECSuperBrandActRequest
import com.cytavel.pegasus.ecommerce.model.request.ECVenueActListRequest
import com.cytavel.pegasus.ecommerce.model.request.ECommerceHomeListRequest
import com.cytavel.pegasus.ecommerce.model.request.ECommerceHomeTraceIdRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ECommerceHomeListService {
    /**
     * Result is the home list as ECommerceEntity items.
     */
    @POST
    fun fetchHomeECommerceList(@Body request: ECommerceHomeListRequest): Call<HiResponse<List<ECommerceEntity>>>

    /**
     * Unlike the other calls, the payload here is a single String rather than an entity.
     */
    @POST
    fun getGoodsTraceId(@Body requestBean: ECommerceHomeTraceIdRequest): Call<HiResponse<String>>

    /**
     * Venue activities come back as a list of brand activity entries.
     */
    @POST
    fun fetchVenueActList(@Body requestBean: ECVenueActListRequest): Call<HiResponse<List<ECBrandActEntity>>>

    /**
     * Returns one ECSuperBrandActInfo object, not a list.
     */
    @POST
    fun fetchSuperBrandAct(@Body requestBean: ECSuperBrandActRequest): Call<HiResponse<ECSuperBrandActInfo>>
}
