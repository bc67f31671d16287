/*
 * Fetches the vehicle main config and the per-city business openness from the HITCH gateway as
 * suspending calls. Each call builds a Retrofit service for the HITCH biz type, posts a request
 * model whose @ActionValue names the gateway action, and suspends until the HiResponse arrives.
 */
package com.cytavel.vehicle.configdata.model.repo

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.awaitHiResponse
import com.cytavel.vehicle.configdata.model.entity.VehicleConfigInfo
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The vehicle config's gateway requests: each is posted as the action in its @ActionValue. */
@ActionValue("hitch.config.vehicleMainConfig")
class VehicleMainConfigRequest : BaseApiModel()

@ActionValue("hitch.config.businessCityOpen")
class BusinessCityOpenRequest(var cityCode: String = "") : BaseApiModel()

interface ConfigDataService {
    @POST
    fun getVehicleMainConfig(@Body request: VehicleMainConfigRequest): Call<HiResponse<VehicleConfigInfo>>

    /** Business type -> whether it is open in the city. */
    @POST
    fun getBusinessCityOpenData(@Body request: BusinessCityOpenRequest): Call<HiResponse<HashMap<String, Boolean>>>
}

/** The vehicle config on the HITCH gateway. */
object ConfigDataRepo {
    /**
     * A new service is created from the gateway's HITCH Retrofit on every call; nothing is cached
     * here.
     */
    private fun service(): ConfigDataService =
        FetchManager.getInstance().getRetrofit(BizTypeEnum.HITCH.bizType).create(ConfigDataService::class.java)

    /**
     * The HiResponse is returned whole, so callers check its result themselves.
     */
    suspend fun getVeihcleMainConfig(): HiResponse<VehicleConfigInfo> =
        service().getVehicleMainConfig(VehicleMainConfigRequest()).awaitHiResponse()

    /**
     * cityCode travels in the request body, and the reply maps each business type to its open
     * flag.
     */
    suspend fun getBusinessCityOpenData(cityCode: String): HiResponse<HashMap<String, Boolean>> =
        service().getBusinessCityOpenData(BusinessCityOpenRequest(cityCode)).awaitHiResponse()
}
