/*
 * Drives the member center screen. loadData starts six lookups concurrently on the presenter's
 * coroutine scope, waits for all of them, and then updates the view in a fixed order. The property
 * list from that load is kept in a field. Per-property status (badge, gift and action fields) is
 * copied onto it by guid, both during the load and later from loadBadgeData. refreshSurpriseTasks
 * re-fetches only the surprise tasks, and task or reward claims are handed to receiveTaskRequest
 * or receiveRewardRequest with this presenter.
 */
package com.cytavel.userbundle.business.vip.refactory.vipcenter.presenter

import android.content.Context
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.vip.refactory.api.VipService
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.PropertyEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.PropertyStatusEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.api.GUserPropertyStatusRequest
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.api.SurpriseTasksRequest
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 会员中心Presenter
 */
class VipCenterPresenterImp(
        context: Context,
        val view: VipCenterPresenter.View,
) : AbstractPresenter(context, view), VipCenterPresenter {

    /**
     * Last successfully loaded property list, edited in place by refreshPropertiesWithStatus. It
     * stays null until a load succeeds, so status updates before that change nothing.
     */
    private var propertyEntities: MutableList<PropertyEntity>? = null
    /**
     * Job of the latest loadData run, checked by loadBadgeData.
     */
    private var loadJob: Job? = null

    override fun loadData() {
        view.showLoading()
        loadJob = coroutine.launch {
            val deferUer = coroutine.async { getUserLevel() }
            val deferProperty = coroutine.async { getProperties() }
            val deferTasks = coroutine.async { getDailyTasks() }
            val deferUserInfo = coroutine.async { getUserInfo() }
            val deferPropertyStatus = coroutine.async { getUserPropertyStatus() }
            val deferSurpriseTasks = coroutine.async { getSurpriseTasks() }

            // All six are already running, so the total wait is set by the slowest, not by the
            // order of these awaits.
            val userLevel = deferUer.await()
            val userProperty = deferProperty.await()
            val dailyTasks = deferTasks.await()
            val surpriseTasks = deferSurpriseTasks.await()
            val userInfo = deferUserInfo.await()
            val propertyStatus = deferPropertyStatus.await()

            view.hideLoading()
            // A failed property fetch keeps the previous list instead of clearing it.
            if (userProperty.isSuccess) {
                propertyEntities = userProperty.data
            }
            // Must run after the list is replaced above, so the statuses land on the fresh
            // entities.
            if (propertyStatus.isSuccess) {
                refreshPropertiesWithStatus(propertyStatus)
            }
            if (userInfo.isSuccess) {
                view.showUserInfo(userInfo.data)
            }
            // The user info is attached to the level data only when both calls succeeded.
            if (userLevel.isSuccess && userInfo.isSuccess) {
                userLevel.data?.userInfo = userInfo.data
            }
            // Called even when the level call failed, so the level data may be null here.
            view.showUserLevel(userLevel.data, propertyEntities)
            // A tab counts only when the call succeeds with a non-empty list; for example, success
            // with zero daily tasks gives false. initTabs runs before the show calls below.
            val hasDailyTasks = dailyTasks.isSuccess && dailyTasks.data.isNotEmpty()
            val hasSurpriseTasks = surpriseTasks.isSuccess && surpriseTasks.data.isNotEmpty()
            view.initTabs(hasDailyTasks, hasSurpriseTasks)
            if (hasDailyTasks) {
                view.showDailyTasks(dailyTasks.data)
            }

            if (hasSurpriseTasks) {
                view.showSurpriseTasks(surpriseTasks.data)
            }
        }
    }

    /**
     * Launches a separate coroutine per claim, not tied to loadJob.
     */
    override fun receiveTask(taskGuid: String) {
        coroutine.launch {
            receiveTaskRequest(taskGuid, this@VipCenterPresenterImp)
        }
    }

    override fun loadBadgeData() {
        // Badges are fetched only while the page load is not running; while loadJob is active,
        // this call does nothing because the load fetches the statuses itself.
        if (loadJob?.isActive != true) {
            coroutine.launch {
                val propertyStatusResult = UserNetClient.create(VipService::class.java)
                        .getUserPropertyStatus(GUserPropertyStatusRequest())
                        .await()
                // The view gets the same list reference that was just updated in place.
                if (propertyStatusResult.isSuccess) {
                    refreshPropertiesWithStatus(propertyStatusResult)
                    view.updatePropertyList(propertyEntities)
                }
            }
        }
    }

    /**
     * Builds a guid-to-status map, where a duplicate guid means the last entry wins, then copies
     * six fields onto each entity whose guid matches. Null guids on either side are skipped, and
     * entities with no status keep their old values. For example, statuses A and B with entities A
     * and C update only A.
     */
    private fun refreshPropertiesWithStatus(propertyStatusResult: HiResponse<List<PropertyStatusEntity>>) {
        val propertyStatuses = hashMapOf<String, PropertyStatusEntity>()
        propertyStatusResult.data?.forEach {
            val key = it.propGuid ?: return@forEach
            propertyStatuses[key] = it
        }
        propertyEntities?.forEach {
            val key = it.propGuid ?: return@forEach
            val status = propertyStatuses[key] ?: return@forEach
            it.badgeTitle = status.propCornerMark
            it.giftStatus = status.giftStatus
            it.giftReceivedBtnTitle = status.giftReceivedBtnTitle
            it.giftCanReceiveBtnTitle = status.giftCanReceiveBtnTitle
            it.actionStatus = status.actionStatus
            it.propType = status.propType

        }
    }

    /**
     * Same pattern as receiveTask, for rewards.
     */
    override fun receiveReward(taskGuid: String) {
        coroutine.launch {
            receiveRewardRequest(taskGuid, this@VipCenterPresenterImp)
        }
    }

    /**
     * A failure leaves the current list shown. initTabs is not called, so tab visibility stays as
     * set by the last load.
     */
    override fun refreshSurpriseTasks() {
        coroutine.launch {
            val surpriseTasks = UserNetClient.create(VipService::class.java).getSurpriseTasks(SurpriseTasksRequest()).await()
            if (surpriseTasks.isSuccess) {
                view.showSurpriseTasks(surpriseTasks.data)
            }
        }
    }

}
