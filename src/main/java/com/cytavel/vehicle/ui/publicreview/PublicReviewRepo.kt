/*
 * Posts answers to public-review questions through the HITCH gateway and suspends until the
 * HiResponse arrives. Both repo functions build the same request class. submitReview leaves
 * journeyLineId and paxOrderIdList at their null defaults, and answerReview fills them when they
 * are given. Either function can send a plain question's answer.
 */
package com.cytavel.vehicle.ui.publicreview

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.awaitHiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** An answer to a public-review question, posted as the gateway action in its @ActionValue. */
@ActionValue("hitch.publicReview.answer")
class ReviewAnswerRequest(
    var bizType: String? = null,
    var orderGuid: String? = null,
    var userType: Int = 0,
    var qid: String? = null,
    var selectIndex: Int = -1,
    var style: Int = 0,
    var positionCode: String? = null,
    var source: String? = null,
    var hitchRate: String? = null,
    var packageId: String? = null,
    var journeyLineId: String? = null,
    var paxOrderIdList: List<String>? = null
) : BaseApiModel()

interface PublicReviewService {
    @POST
    fun answer(@Body request: ReviewAnswerRequest): Call<HiResponse<Any>>
}

/** The review cards' answers, on the HITCH gateway. */
object PublicReviewRepo {
    /**
     * A new proxy is built for each call, from whatever retrofit FetchManager holds for the HITCH
     * biz type at that moment.
     */
    private fun service(): PublicReviewService =
        FetchManager.getInstance().getRetrofit(BizTypeEnum.HITCH.bizType).create(PublicReviewService::class.java)

    /**
     * Arguments go to the request by position in constructor order, so reordering or inserting a
     * request field before packageId would shift them; selectIndex is always passed, never left at
     * the request's -1 default.
     */
    suspend fun submitReview(
        bizType: String?, orderGuid: String?, userType: Int, qid: String?, selectIndex: Int, style: Int,
        positionCode: String?, source: String?, hitchRate: String?, packageId: String?
    ): HiResponse<Any> = service().answer(
        ReviewAnswerRequest(bizType, orderGuid, userType, qid, selectIndex, style, positionCode, source, hitchRate, packageId)
    ).awaitHiResponse()

    /** A package-pooling question also names the journey line and the passengers' orders. */
    suspend fun answerReview(
        bizType: String?, orderGuid: String?, userType: Int, qid: String?, selectIndex: Int, style: Int,
        positionCode: String?, source: String?, hitchRate: String?, packageId: String?,
        journeyLineId: String? = null, paxOrderIdList: List<String>? = null
    ): HiResponse<Any> = service().answer(
        ReviewAnswerRequest(bizType, orderGuid, userType, qid, selectIndex, style, positionCode, source, hitchRate,
            packageId, journeyLineId, paxOrderIdList)
    ).awaitHiResponse()
}
