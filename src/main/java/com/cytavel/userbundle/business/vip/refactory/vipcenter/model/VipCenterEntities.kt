package com.cytavel.userbundle.business.vip.refactory.vipcenter.model

import android.os.Parcelable
import com.cytavel.userbundle.business.vip.model.entity.UserInfo
import kotlinx.android.parcel.Parcelize

typealias PrizeItem = SurpriseRewardEntity.PrizeItem

/** A member level: its growth threshold, card colour and picture. */
@Parcelize
data class LevelEntity(
    var guid: String? = null, var levelName: String? = null, var levelDesc: String? = null,
    var growthPoint: Int = 0, var color: Int = 0, var bgImg: String? = null
) : Parcelable

/** The member's level now, the next one, the growth points and when the level ends; upgradeNotice: tell the member once. */
@Parcelize
data class UserLevelEntity(
    var currentLevel: LevelEntity? = null, var nextLevel: LevelEntity? = null, var currentPoint: Int = 0,
    var endDate: Long = 0, var upgradeNotice: Boolean = false, var userInfo: UserInfo? = null
) : Parcelable {
    fun showNotice() = upgradeNotice
}

/** A member right. giftStatus: 0 no gift, 1 gift to take, 2 taken. */
@Parcelize
data class PropertyEntity(
    var propGuid: String? = null, var propName: String? = null, var propDesc: String? = null, var propActiveIcon: String? = null,
    var badgeTitle: String? = null, var giftStatus: Int = 0, var giftReceivedBtnTitle: String? = null,
    var giftCanReceiveBtnTitle: String? = null, var actionStatus: Int = 0, var propType: Int = 0,
    var isLock: Boolean = false, var polymerize: Boolean = false
) : Parcelable {
    fun hasGift() = giftStatus != 0
    val isGiftTaken get() = giftStatus == 2
}

/** The live state of a right (badge and gift), matched to the right by propGuid. */
data class PropertyStatusEntity(
    var propGuid: String? = null, var propCornerMark: String? = null, var giftStatus: Int = 0,
    var giftReceivedBtnTitle: String? = null, var giftCanReceiveBtnTitle: String? = null, var actionStatus: Int = 0, var propType: Int = 0
)

/** A daily growth task. actionStatus 1: can be done now (button enabled). */
data class DailyTasksEntity(
    var taskGuid: String? = null, var taskName: String? = null, var taskIcon: String? = null, var awardDesc: String? = null,
    var completeNum: Int = 0, var needNum: Int = 0, var actionName: String? = null, var actionStatus: Int = 1,
    var androidActionUrl: String? = null
) {
    val isShowProgress get() = needNum > 1
    val actionNameWithDefault get() = actionName ?: "去完成"
    val isTaskClickable get() = actionStatus == 1
}

/** A surprise task. taskProgress: 0 to take, 1 taken (go and do it), 2 done (reward to take), 3 finished. */
data class SurpriseTasksEntity(
    var taskGuid: String? = null, var taskName: String? = null, var taskIcon: String? = null, var awardDesc: String? = null,
    var taskProgress: Int = 0, var actionName: String? = null, var taskEndDate: String? = null,
    var pickAwardEndDate: String? = null, var androidActionUrl: String? = null
) {
    val actionNameWithDefault get() = actionName ?: arrayOf("领取任务", "去完成", "领取奖励", "已完成").getOrElse(taskProgress) { "" }
    val isTaskClickable get() = taskProgress != 3
}
