/*
 * Declares the Retrofit endpoints that EcoDriverRepo calls. Each method posts its request object
 * as the body and returns a Call of HiResponse, which the repository awaits and converts. Every
 * method is annotated with both POST and MustLogin, and none of the POST annotations carries a
 * path.
 */
package com.cytavel.eco_middle_business.data.business.driver

import com.cytavel.eco_middle_business.data.business.driver.model.DriverAuditRequest
import com.cytavel.eco_middle_business.data.business.driver.model.DriverAuditResult
import com.cytavel.eco_middle_business.data.business.driver.model.DriverCertInfo
import com.cytavel.eco_middle_business.data.business.driver.model.DriverCertInfoRequest
import com.cytavel.eco_middle_business.data.business.driver.model.DriverOrderDetail
import com.cytavel.eco_middle_business.data.business.driver.model.DriverProcessingOrderList
import com.cytavel.eco_middle_business.data.business.driver.model.DriverProcessingOrderRequest
import com.cytavel.eco_middle_business.data.business.driver.model.EcoDriverOrderDetailRequest
import com.cytavel.eco_middle_business.data.business.driver.model.EcoDriverPageInfo
import com.cytavel.eco_middle_business.data.business.driver.model.EcoDriverPageInfoRequest
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/**
 * Internal, so only code in this module can create proxies from this interface.
 */
internal interface EcoDriverService {

    /**
     * 司机端正在进行中的单
     */
    @POST
    @MustLogin
    fun postProcessingOrderList(@Body request: DriverProcessingOrderRequest): Call<HiResponse<DriverProcessingOrderList>>

    /**
     * The body carries the driver and passenger journey guids set by
     * EcoDriverRepo.getDriverOrderDetail.
     */
    @POST
    @MustLogin
    fun postDriverOrderDetail(@Body request: EcoDriverOrderDetailRequest): Call<HiResponse<DriverOrderDetail>>

    /**
     * The body carries the driverType, which the repository always sets.
     */
    @POST
    @MustLogin
    fun postDriverAudit(@Body request: DriverAuditRequest): Call<HiResponse<DriverAuditResult>>

    @POST
    @MustLogin
    fun postDriverCertInfo(@Body request: DriverCertInfoRequest): Call<HiResponse<DriverCertInfo>>

    @POST
    @MustLogin
    fun postDriverPageInfo(@Body request: EcoDriverPageInfoRequest): Call<HiResponse<EcoDriverPageInfo>>

}
