/*
 * TaskService declares the task query as a Retrofit POST. ServiceFactory creates it from the
 * gateway's marketing Retrofit and makes a new proxy on each call.
 */
package com.cytavel.taskcenter.service.api

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.taskcenter.service.request.HBTaskRequest
import com.cytavel.taskcenter.service.response.HBTaskEntity
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface TaskService {
    @POST
    fun queryTask(@Body request: HBTaskRequest): Call<HiResponse<HBTaskEntity>>
}

object ServiceFactory {
    fun taskService(): TaskService =
        FetchManager.getInstance().getRetrofit(BizTypeEnum.MARKETING.bizType).create(TaskService::class.java)
}
