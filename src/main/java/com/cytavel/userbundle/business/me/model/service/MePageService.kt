/*
 * Retrofit interface for the me page's calls. Each method POSTs a request model whose @ActionValue
 * annotation names the gateway action. The result is wrapped in HiResponse. Four methods are
 * marked @MustLogin: mine info, game info, VIP reminder and energy. Page info, header info and
 * recent games are not marked.
 */
package com.cytavel.userbundle.business.me.model.service

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.me.model.api.*
import com.cytavel.userbundle.business.me.model.entity.*
import com.cytavel.userbundle.business.menu.model.entity.MineInfo
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/** The old me page's gateway actions. */
interface MePageService {
    @POST
    fun getPageInfo(@Body request: MePageInfoRequest): Call<HiResponse<MePageInfo>>

    @POST
    fun getHeaderInfo(@Body request: MeHeaderInfoRequest): Call<HiResponse<MeHeaderInfo>>

    /**
     * The method name is geMineInfo as written; callers must use that spelling.
     */
    @MustLogin @POST
    fun geMineInfo(@Body request: MineInfoRequest): Call<HiResponse<MineInfo>>

    @MustLogin @POST
    fun getGameInfo(@Body request: GameInfoRequest): Call<HiResponse<GameInfo>>

    @POST
    fun getRecentGameInfo(@Body request: RecentGameInfoRequest): Call<HiResponse<RecentGameResp>>

    @MustLogin @POST
    fun getVipRemindInfo(@Body request: VipRemindInfoRequest): Call<HiResponse<MeVipInfo>>

    /**
     * The default argument lets Kotlin callers call this with no request.
     */
    @MustLogin @POST
    fun getMayiEnergyInfo(@Body request: MayiEnergyRequest = MayiEnergyRequest()): Call<HiResponse<MeMayiEnegyInfo>>
}
