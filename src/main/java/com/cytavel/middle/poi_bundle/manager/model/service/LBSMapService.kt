/*
 * Retrofit interface for the signed LBS calls. Each method posts its request as the JSON body and
 * returns a Call that LBSMapRepo awaits. The answer is a HiResponse around an LbsMapResult holding
 * that call's own data type.
 */
package com.cytavel.middle.poi_bundle.manager.model.service

import com.cytavel.middle.poi_bundle.manager.model.api.DriveRouteData
import com.cytavel.middle.poi_bundle.manager.model.api.GetDriveRouteRequest
import com.cytavel.middle.poi_bundle.manager.model.api.LbsMapResult
import com.cytavel.middle.poi_bundle.manager.model.api.PoiSearchData
import com.cytavel.middle.poi_bundle.manager.model.api.PoiSearchRequest
import com.cytavel.middle.poi_bundle.manager.model.api.RegeoCodeData
import com.cytavel.middle.poi_bundle.manager.model.api.RegeoCodeRequest
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The location service's signed calls that PoiMapManager makes. */
interface LBSMapService {
    /**
     * Answers the reverse-geocoding list for the point in the request.
     */
    @POST
    fun getRegeoCodeResult(@Body request: RegeoCodeRequest): Call<HiResponse<LbsMapResult<RegeoCodeData>>>

    /**
     * Answers the POIs for the request's keywords, type and city.
     */
    @POST
    fun getPoiSearchResult(@Body request: PoiSearchRequest): Call<HiResponse<LbsMapResult<PoiSearchData>>>

    /**
     * Answers the driving paths between the request's points.
     */
    @POST
    fun getDriveRoute(@Body request: GetDriveRouteRequest): Call<HiResponse<LbsMapResult<DriveRouteData>>>
}
