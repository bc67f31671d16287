/*
 * Makes the three LBS calls and suspends until each answer arrives, returning the parsed
 * HiResponse.
 */
package com.cytavel.middle.poi_bundle.manager.model.repo

import com.cytavel.gateway.FetchManager
import com.cytavel.middle.poi_bundle.manager.model.api.GetDriveRouteRequest
import com.cytavel.middle.poi_bundle.manager.model.api.PoiSearchRequest
import com.cytavel.middle.poi_bundle.manager.model.api.RegeoCodeRequest
import com.cytavel.middle.poi_bundle.manager.model.service.LBSMapService
import com.cytavel.networking.http.core.await

/** PoiMapManager's LBS calls on the location service's gateway ("lbs"). */
object LBSMapRepo {
    /**
     * This is a getter, so each call asks FetchManager for the "lbs" Retrofit and builds a new
     * service proxy.
     */
    private val service: LBSMapService
        get() = FetchManager.getInstance().getRetrofit("lbs").create(LBSMapService::class.java)

    /**
     * await suspends the caller until the call completes; it decides what a failed call does.
     */
    suspend fun getRegeoCodeResult(request: RegeoCodeRequest) = service.getRegeoCodeResult(request).await()

    suspend fun getPoiSearchResult(request: PoiSearchRequest) = service.getPoiSearchResult(request).await()

    suspend fun getDriveRoute(request: GetDriveRouteRequest) = service.getDriveRoute(request).await()
}
