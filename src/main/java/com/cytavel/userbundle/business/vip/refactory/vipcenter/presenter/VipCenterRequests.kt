/*
 * Wraps each VipService call as a suspend function that builds its request and awaits the answer.
 * The two task steps await with the presenter, so failures are reported through it, and on success
 * they ask the presenter to reload the surprise tasks.
 */
package com.cytavel.userbundle.business.vip.refactory.vipcenter.presenter

import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.vip.refactory.api.VipService
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.api.*
import com.cytavel.userbundle.net.UserNetClient

/**
 * A getter, so each call asks UserNetClient for the service again rather than keeping one
 * instance.
 */
private val service get() = UserNetClient.create(VipService::class.java)

suspend fun getUserLevel() = service.getUserLevel(UserLevelRequest()).await()
suspend fun getProperties() = service.getProperties(UserPropertyRequest()).await()
suspend fun getDailyTasks() = service.getDailyTasks(DailyTasksRequest()).await()
suspend fun getUserInfo() = service.getUserInfo(MemberUserInfoRequest()).await()
suspend fun getUserPropertyStatus() = service.getUserPropertyStatus(GUserPropertyStatusRequest()).await()
suspend fun getSurpriseTasks() = service.getSurpriseTasks(SurpriseTasksRequest()).await()

/** Takes a surprise task (failures reported through the presenter), then reloads the surprise tasks. */
suspend fun receiveTaskRequest(taskGuid: String, presenter: VipCenterPresenterImp) {
    // On failure nothing is reloaded, so the list keeps its old task states.
    if (service.receiveTask(ReceiveTaskRequest(taskGuid)).await(presenter).isSuccess) presenter.refreshSurpriseTasks()
}

/** Takes a done task's reward: the prizes are shown, then the surprise tasks reload. */
suspend fun receiveRewardRequest(taskGuid: String, presenter: VipCenterPresenterImp) {
    // Awaited with the presenter, so a failed call is reported there before the early return
    // below.
    val reward = service.receiveReward(ReceiveRewardRequest(taskGuid)).await(presenter)
    if (!reward.isSuccess) return
    // A success with no data shows no reward dialog but still reloads the list.
    reward.data?.let { presenter.view.showSurpriseReward(it) }
    presenter.refreshSurpriseTasks()
}
