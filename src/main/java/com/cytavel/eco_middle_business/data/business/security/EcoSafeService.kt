/*
 * Declares the Retrofit HTTP calls behind the safety features: order detail, the safety home page
 * and order, auto-share, emergency contacts and SMS, police-call records, the latest journey,
 * in-progress orders and share settings. Each method sends one request model as the POST body and
 * returns an unexecuted Call of HiResponse wrapping the result model. Nothing runs until the
 * caller invokes execute or enqueue, and a given Call can run only once.
 */
package com.cytavel.eco_middle_business.data.business.security

import com.cytavel.eco_middle_business.data.business.security.model.EcoAutoShareInfoResult
import com.cytavel.eco_middle_business.data.business.security.model.EcoEmergencyContactRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoGetAutoShareRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoOrderDetailRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoSafeMainRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoSafeOrderRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoSecurityMainResult
import com.cytavel.eco_middle_business.data.business.security.model.EcoSecurityOrderResult
import com.cytavel.eco_middle_business.data.business.security.model.EcoSendEmergencySMSRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoUpdateAutoShareRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoUpdateEmergencyRequest
import com.cytavel.eco_middle_business.data.business.security.model.GetLatestPaxJourneyRequest
import com.cytavel.eco_middle_business.data.business.security.model.LatestPaxJourney
import com.cytavel.eco_middle_business.data.business.security.model.PassengerOrderDetail
import com.cytavel.eco_middle_business.data.business.security.model.PaxProcessingList
import com.cytavel.eco_middle_business.data.business.security.model.PaxProcessingOrderRequest
import com.cytavel.eco_middle_business.data.business.security.model.SaveCallPoliceRequest
import com.cytavel.eco_middle_business.data.business.security.model.ShareConfigInfo
import com.cytavel.eco_middle_business.data.business.security.model.ShareConfigRequest
import com.cytavel.networking.http.core.HiResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/**
 * Retrofit builds the implementation through Retrofit.create, and the interface itself holds no
 * state.
 */
interface EcoSafeService {

    /**
     * As with every method here, the request object is serialized whole as the POST body by the
     * converter configured on Retrofit.
     */
    @MustLogin
    @POST
    fun getOrderDetail(@Body request: EcoOrderDetailRequest):Call<HiResponse<PassengerOrderDetail>>

    //获取安心主页内容
    @POST
    fun getSafeMain(@Body request: EcoSafeMainRequest):Call<HiResponse<EcoSecurityMainResult>>

    /**
     * Together with getSafeMain, this is the only call here without MustLogin; every other method
     * carries it.
     */
    @POST
    fun getSafeOrder(@Body request: EcoSafeOrderRequest):Call<HiResponse<EcoSecurityOrderResult>>

    //获取自助分享状态
    @MustLogin
    @POST
    fun getAutoShareInfo(@Body request: EcoGetAutoShareRequest):Call<HiResponse<EcoAutoShareInfoResult>>

    /**
     * A successful response may still carry null data.
     */
    @MustLogin
    @POST
    fun addEmergencyContact(@Body request: EcoEmergencyContactRequest):Call<HiResponse<String>>

    //修改自助共享状态
    @MustLogin
    @POST
    fun updateAutoShare(@Body request: EcoUpdateAutoShareRequest): Call<HiResponse<Any>>

    //修改紧急联系人
    @MustLogin
    @POST
    fun updateEmergencyContact(@Body request: EcoUpdateEmergencyRequest): Call<HiResponse<Any>>

    //发送紧急信息
    @MustLogin
    @POST
    fun sendEmergencySms(@Body request: EcoSendEmergencySMSRequest): Call<HiResponse<Any>>

    /**
     * Like the update and SMS calls above, this one types its data as Any, so callers can only
     * check the response status.
     */
    @MustLogin
    @POST
    fun saveCallPolice(@Body request: SaveCallPoliceRequest):Call<HiResponse<Any>>

    /**
     * Typed data lets callers read the journey fields directly, unlike the Any-typed update calls
     * above.
     */
    @MustLogin
    @POST
    fun getLatestPaxJourney(@Body request: GetLatestPaxJourneyRequest):Call<HiResponse<LatestPaxJourney>>

    @MustLogin
    @POST
    fun getPaxProcessingList(@Body request: PaxProcessingOrderRequest):Call<HiResponse<PaxProcessingList>>

    /**
     * The result arrives as ShareConfigInfo inside HiResponse. As with every call here, a failed
     * network request surfaces through the enqueue callback or as an exception from execute, not
     * through this return type.
     */
    @MustLogin
    @POST
    fun getShareConfig(@Body request: ShareConfigRequest):Call<HiResponse<ShareConfigInfo>>
}
