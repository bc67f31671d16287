/*
 * The marketing gateway's actions for the ads part, on the backend stand-in (GatewayStandIn).
 * Task query (marketing.task.query): state "tasks" maps a scene name to the task offered there
 * ({displayStyleLink, unionTaskGroup}); a scene with no entry answers with no data. Each query is
 * counted in state "taskQueries".
 */
package com.cytavel.backend

object AdsActions {
    init {
        GatewayStandIn.register("marketing.task.query") { request, state ->
            state["taskQueries"] = (state["taskQueries"] as? Int ?: 0) + 1
            (state["tasks"] as? Map<*, *>)?.get(request["sceneName"])
        }
    }

    fun load() = Unit
}
