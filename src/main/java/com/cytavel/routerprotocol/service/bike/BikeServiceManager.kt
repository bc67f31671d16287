package com.cytavel.routerprotocol.service.bike

import com.cytavel.router.HelloRouter
import io.reactivex.Observable

/** The bike business's ride card service, as a bike module registers it with the router. */
interface IBikeCardBusinessService {
    /** Closes the monthly card's auto-renewal: "closed", or "old_way_close" when the old agreement page must close it. */
    fun closeBikeCardRenewal(host: Any?): Observable<String>
}

object BikeServiceManager {
    /** The registered service; with no bike module, every card closes the old way. */
    @JvmStatic
    fun getBikeCardBusinessService(): IBikeCardBusinessService =
        HelloRouter.getService(IBikeCardBusinessService::class.java) ?: object : IBikeCardBusinessService {
            override fun closeBikeCardRenewal(host: Any?): Observable<String> = Observable.just("old_way_close")
        }
}
