/*
 * Splits the member centre into a presenter that starts the loads and the surprise task steps, and
 * a View that receives the results. Through the interfaces it extends, the View also takes error
 * messages and loading state.
 */
package com.cytavel.userbundle.business.vip.refactory.vipcenter.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.vip.model.entity.UserInfo
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.DailyTasksEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.PropertyEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.SurpriseRewardEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.SurpriseTasksEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.UserLevelEntity

/** The member centre: its six loads, the badges, and the surprise tasks' take/reward steps. */
interface VipCenterPresenter : BasePresenter {
    fun loadData()
    fun loadBadgeData()
    fun receiveTask(taskGuid: String)
    fun receiveReward(taskGuid: String)
    /**
     * Called by receiveTaskRequest and receiveRewardRequest after a successful step, so the list
     * shows the task's new progress.
     */
    fun refreshSurpriseTasks()

    interface View : ErrorMessageView, LoadingView {
        fun showUserInfo(info: UserInfo?)
        // The level and the rights arrive together, so the view can fill the level card and the
        // rights list from one call.
        fun showUserLevel(entity: UserLevelEntity?, list: MutableList<PropertyEntity>?)
        fun initTabs(showDailyTasks: Boolean, showSurprise: Boolean)
        fun showDailyTasks(list: MutableList<DailyTasksEntity>?)
        fun showSurpriseTasks(list: MutableList<SurpriseTasksEntity>?)
        fun updatePropertyList(list: MutableList<PropertyEntity>?)
        // Called by receiveRewardRequest only when the reward call succeeds and carries data, and
        // before the surprise list reloads.
        fun showSurpriseReward(surpriseRewardEntity: SurpriseRewardEntity)
    }
}
