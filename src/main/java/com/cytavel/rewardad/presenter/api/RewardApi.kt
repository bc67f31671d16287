/*
 * Describes the marketing gateway calls for reward tasks. Both requests carry the task's code,
 * scenes and platform, and each request class is tagged with its action name. The service is built
 * from the marketing Retrofit instance.
 */
package com.cytavel.rewardad.presenter.api

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.rewardad.AdSlot
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The ad slot the server assigns to a reward task. */
class RewardSlotInfo {
    var slotId: String? = null
    /**
     * Stays -1 when the server sends no SDK type, and the presenter passes it to the slot builder
     * as it is.
     */
    var sdkType: Int = -1
    var pageId: String? = null
}

open class RewardTaskRequest(slot: AdSlot) : BaseApiModel() {
    val taskCode = slot.taskCode
    val sceneNameEn = slot.sceneNameEn
    val subSceneNameEn = slot.subSceneNameEn
    val platform = slot.platform
}

@ActionValue("marketing.reward.adSlot")
class RewardSlotRequest(slot: AdSlot) : RewardTaskRequest(slot)

/** Claims the task's reward once the ad SDK has verified the view. */
@ActionValue("marketing.reward.verify")
class RewardVerifyRequest(slot: AdSlot) : RewardTaskRequest(slot) {
    /**
     * The claim also names the slot the ad came from.
     */
    val slotId = slot.slotId
}

interface RewardService {
    @POST
    fun querySlot(@Body request: RewardSlotRequest): Call<HiResponse<RewardSlotInfo>>

    @POST
    fun verify(@Body request: RewardVerifyRequest): Call<HiResponse<Any>>

    companion object {
        fun create(): RewardService =
            FetchManager.getInstance().getRetrofit(BizTypeEnum.MARKETING.bizType).create(RewardService::class.java)
    }
}
