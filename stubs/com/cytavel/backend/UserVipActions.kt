/*
 * The member centre's actions, on the backend stand-in (GatewayStandIn).
 * State: "memberLevel" (the level map), "memberUser" (nickName, headPortrait, sex), "memberProps" (the rights),
 * "memberPropStatus" (their badge/gift states), "dailyTasks", "surpriseTasks" (task maps with "taskGuid" and
 * "taskProgress": 0 to take, 1 taken, 2 done, 3 rewarded), "surpriseRewards" (taskGuid -> the reward map).
 * Taking a task needs progress 0, taking a reward progress 2; else (or an unknown task) 1001.
 * Medal ranking: state "medalRanking" (the city's members in rank order: userNewId, userNickName, medalNum);
 * a member's rank is the place in it ("0" when absent), a page the pageSize rows from (pageIndex - 1) * pageSize.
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

    @Suppress("UNCHECKED_CAST")
    private fun ranking(state: MutableMap<String, Any?>) = state["medalRanking"] as? List<Map<String, Any?>> ?: emptyList()

    private fun int(value: Any?) = value?.toString()?.toIntOrNull() ?: 1

    init {
        GatewayStandIn.register("user.medal.rankingInfo") { request, state ->
            mapOf("rank" to (ranking(state).indexOfFirst { it["userNewId"] == request["userNewId"] } + 1).toString())
        }
        GatewayStandIn.register("user.medal.rankingList") { request, state ->
            val size = int(request["pageSize"])
            val from = (int(request["pageIndex"]) - 1) * size
            val all = ranking(state)
            mapOf("list" to all.drop(from).take(size).mapIndexed { i, row -> row + ("rank" to (from + i + 1).toString()) },
                "lastPage" to (from + size >= all.size))
        }
    }

    fun load() = Unit
}
