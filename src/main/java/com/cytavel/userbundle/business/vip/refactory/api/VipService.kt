/*
 * The member centre's gateway calls. Each one POSTs its request object as the body and is marked
 * MustLogin. Each returns an unstarted retrofit Call, which the caller must enqueue or execute and
 * may cancel.
 */
package com.cytavel.userbundle.business.vip.refactory.api

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.vip.model.entity.UserInfo
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.DailyTasksEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.PropertyEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.PropertyStatusEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.SurpriseRewardEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.SurpriseTasksEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.UserLevelEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.api.*
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/** The member centre's gateway actions. */
interface VipService {
    /**
     * The member's level, as a UserLevelEntity.
     */
    @MustLogin @POST
    fun getUserLevel(@Body request: UserLevelRequest): Call<HiResponse<UserLevelEntity>>

    /**
     * The rights that RightDetailAdapters shows, as a mutable list.
     */
    @MustLogin @POST
    fun getProperties(@Body request: UserPropertyRequest): Call<HiResponse<MutableList<PropertyEntity>>>

    /**
     * Status entries of the member's properties, as a read-only list.
     */
    @MustLogin @POST
    fun getUserPropertyStatus(@Body request: GUserPropertyStatusRequest): Call<HiResponse<List<PropertyStatusEntity>>>

    /**
     * The daily tasks, as a mutable list.
     */
    @MustLogin @POST
    fun getDailyTasks(@Body request: DailyTasksRequest): Call<HiResponse<MutableList<DailyTasksEntity>>>

    /**
     * The surprise tasks, as a mutable list.
     */
    @MustLogin @POST
    fun getSurpriseTasks(@Body request: SurpriseTasksRequest): Call<HiResponse<MutableList<SurpriseTasksEntity>>>

    /**
     * The member's name, avatar and sex, used by UserInfo.
     */
    @MustLogin @POST
    fun getUserInfo(@Body request: MemberUserInfoRequest): Call<HiResponse<UserInfo>>

    /**
     * The body is typed Any, so the caller can only rely on whether the response succeeded.
     */
    @MustLogin @POST
    fun receiveTask(@Body request: ReceiveTaskRequest): Call<HiResponse<Any>>

    /**
     * Claiming a reward returns what was granted, as a SurpriseRewardEntity.
     */
    @MustLogin @POST
    fun receiveReward(@Body request: ReceiveRewardRequest): Call<HiResponse<SurpriseRewardEntity>>
}
