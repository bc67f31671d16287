/*
 * Declares the two medal ranking calls as Retrofit POSTs, each marked @MustLogin. Each takes a
 * request body tagged with an @ActionValue action name and returns an unexecuted Call whose
 * HiResponse wraps the result. One call gets a member's place in a city's ranking and the other
 * gets one page of that ranking.
 */
package com.cytavel.userbundle.business.medal.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.medal.model.entity.MedalRankingInfo
import com.cytavel.userbundle.business.medal.model.entity.MedalRankingPage
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

@ActionValue("user.medal.rankingInfo")
class MedalRankingInfoRequest(var userNewId: String = "", var cityCode: String = "") : BaseApiModel()

/**
 * By default the request asks for page index 1 with 20 rows per page, for the given cityCode.
 */
@ActionValue("user.medal.rankingList")
class MedalRankingListRequest(var cityCode: String = "", var pageIndex: Int = 1, var pageSize: Int = 20) : BaseApiModel()

interface MedalService {
    @MustLogin @POST
    fun getRankingInfo(@Body request: MedalRankingInfoRequest): Call<HiResponse<MedalRankingInfo>>

    /**
     * MedalRankingPage.lastPage tells whether a further page exists after the rows returned.
     */
    @MustLogin @POST
    fun getRankingList(@Body request: MedalRankingListRequest): Call<HiResponse<MedalRankingPage>>
}
