/*
 * Declares the request bodies of the member centre calls. Each empty BaseApiModel subclass is told
 * apart only by the action name in its ActionValue annotation, and the two task requests also
 * carry the surprise task's guid.
 */
package com.cytavel.userbundle.business.vip.refactory.vipcenter.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

@ActionValue("user.member.level")
class UserLevelRequest : BaseApiModel()

@ActionValue("user.member.props")
class UserPropertyRequest : BaseApiModel()

@ActionValue("user.member.propStatus")
class GUserPropertyStatusRequest : BaseApiModel()

@ActionValue("user.member.dailyTasks")
class DailyTasksRequest : BaseApiModel()

@ActionValue("user.member.surpriseTasks")
class SurpriseTasksRequest : BaseApiModel()

@ActionValue("user.member.userInfo")
class MemberUserInfoRequest : BaseApiModel()

/** Takes a surprise task. */
@ActionValue("user.member.receiveTask")
class ReceiveTaskRequest(var taskGuid: String = "") : BaseApiModel()

/** Takes the reward of a done surprise task. */
@ActionValue("user.member.receiveReward")
class ReceiveRewardRequest(var taskGuid: String = "") : BaseApiModel()
