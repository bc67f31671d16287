/*
 * Declares the Retrofit endpoints that VehiclePositionRepository calls. The two position reports
 * share the VehiclePositionReqResult response, and a third post returns the frequency config. Each
 * returns a Call of HiResponse that the repository awaits.
 */
package com.cytavel.vehiclelocation

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.vehiclelocation.model.VehicleCommonPositionReportReq
import com.cytavel.vehiclelocation.model.VehicleOrderPositionReportReq
import com.cytavel.vehiclelocation.model.VehiclePositionFrequency
import com.cytavel.vehiclelocation.model.VehiclePositionFrequencyRequest
import com.cytavel.vehiclelocation.model.VehiclePositionReqResult

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface VehiclePositionService {
    @POST
    @MustLogin
    fun reportCommonPosition(@Body request: VehicleCommonPositionReportReq):
            Call<HiResponse<VehiclePositionReqResult>>

    @POST
    @MustLogin
    fun reportOrderPosition(@Body request: VehicleOrderPositionReportReq):
            Call<HiResponse<VehiclePositionReqResult>>


    /**
     * The body is nullable, matching the nullable request the repository forwards.
     */
    @POST
    @MustLogin
    fun getPositionFrequency(@Body request: VehiclePositionFrequencyRequest?):
            Call<HiResponse<VehiclePositionFrequency>>
}
