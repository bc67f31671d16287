/*
 * Retrofit calls of the advert bundle's platform gateway: each POSTs one request model as its body
 * and gets a HiResponse whose data type belongs to that request, and
 * AdvertNetClient.getPlatformService can build an instance.
 */
package com.cytavel.advertbundle.netapi.service

import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.model.api.HomePagePushRequest
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.model.entity.PushInfo
import com.cytavel.advertbundle.operationpos.posfactory.main.lbs.model.api.LbsRequest
import com.cytavel.advertbundle.operationpos.posfactory.main.lbs.model.entity.LbsBean
import com.cytavel.advertbundle.operationpos.posfactory.pay.model.api.PayBannerRequest
import com.cytavel.advertbundle.operationpos.posfactory.pay.model.entity.PayBannerInfo
import com.cytavel.advertbundle.operationpos.posfactory.main.topbanner.model.api.TopBannerRequest
import com.cytavel.advertbundle.operationpos.posfactory.main.topbanner.model.entity.TopBannerInfo
import com.cytavel.advertbundle.operationpos.posfactory.main.transitcode.model.api.TransitCodeRequest
import com.cytavel.advertbundle.operationpos.posfactory.main.transitcode.model.entity.TransitCodeBean
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.advertbundle.splash.model.api.SplashAdvertRequest
import com.cytavel.advertbundle.splash.model.entity.AdvertBean
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The advert bundle's platform gateway actions. */
interface AdRequestService {
    /**
     * Home page pushes come back as a list, so one call may carry several push infos.
     */
    @POST
    fun loadHomePagePush(@Body request: HomePagePushRequest): Call<HiResponse<ArrayList<PushInfo>>>

    /**
     * The pay page banner comes back as one PayBannerInfo.
     */
    @POST
    fun loadPayBanner(@Body request: PayBannerRequest): Call<HiResponse<PayBannerInfo>>

    /**
     * Answers an LbsRequest with one LbsBean for the main page.
     */
    @POST
    fun loadMainLbs(@Body request: LbsRequest): Call<HiResponse<LbsBean>>

    @POST
    fun loadMainTopBanner(@Body request: TopBannerRequest): Call<HiResponse<TopBannerInfo>>

    /**
     * Transit codes are also a list, unlike the single banner and splash answers.
     */
    @POST
    fun loadTransitCode(@Body request: TransitCodeRequest): Call<HiResponse<ArrayList<TransitCodeBean>>>

    /**
     * The splash request answers with one AdvertBean.
     */
    @POST
    fun loadSplashAdvert(@Body request: SplashAdvertRequest): Call<HiResponse<AdvertBean>>
}
