/*
 * The member centre's actions, on the backend stand-in (GatewayStandIn).
 * State: "memberLevel" (the level map), "memberUser" (nickName, headPortrait, sex), "memberProps" (the rights),
 * "memberPropStatus" (their badge/gift states), "dailyTasks", "surpriseTasks" (task maps with "taskGuid" and
 * "taskProgress": 0 to take, 1 taken, 2 done, 3 rewarded), "surpriseRewards" (taskGuid -> the reward map).
 * Taking a task needs progress 0, taking a reward progress 2; else (or an unknown task) 1001.
 */
package com.cytavel.backend

object UserVipActions {
    @Suppress("UNCHECKED_CAST")
    private fun tasks(state: MutableMap<String, Any?>) =
        state.getOrPut("surpriseTasks") { ArrayList<Map<String, Any?>>() } as MutableList<Map<String, Any?>>

    /** Moves the task [guid] from progress [from] to [from] + 1. */
    private fun advance(state: MutableMap<String, Any?>, guid: Any?, from: Int) {
        val list = tasks(state)
        val index = list.indexOfFirst { it["taskGuid"] == guid && it["taskProgress"] == from }
        if (index < 0) throw GatewayStandIn.Failure(1001, "任务状态已变化")
        list[index] = list[index] + ("taskProgress" to from + 1)
    }

    init {
        GatewayStandIn.register("user.member.level") { _, state -> state["memberLevel"] }
        GatewayStandIn.register("user.member.userInfo") { _, state -> state["memberUser"] }
        GatewayStandIn.register("user.member.props") { _, state -> state["memberProps"] ?: emptyList<Any>() }
        GatewayStandIn.register("user.member.propStatus") { _, state -> state["memberPropStatus"] ?: emptyList<Any>() }
        GatewayStandIn.register("user.member.dailyTasks") { _, state -> state["dailyTasks"] ?: emptyList<Any>() }
        GatewayStandIn.register("user.member.surpriseTasks") { _, state -> tasks(state) }
        GatewayStandIn.register("user.member.receiveTask") { request, state -> advance(state, request["taskGuid"], 0); null }
        GatewayStandIn.register("user.member.receiveReward") { request, state ->
            advance(state, request["taskGuid"], 2)
            (state["surpriseRewards"] as? Map<*, *>)?.get(request["taskGuid"])
        }
    }

    fun load() = Unit
}
