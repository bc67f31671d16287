/*
 * The personal-info screen's actions on the backend stand-in (GatewayStandIn). State keys: "mineInfo"
 * (the signed-in user's profile map), "studentConfig" (the student entry; none answers 404),
 * "autonymCause" (why the real-name check failed).
 */
package com.cytavel.backend

object SetInfoActions {
    @Suppress("UNCHECKED_CAST")
    private fun profile(state: MutableMap<String, Any?>) = state.getOrPut("mineInfo") { HashMap<String, Any?>() } as MutableMap<String, Any?>

    init {
        GatewayStandIn.register("user.account.mineInfo") { _, state -> profile(state) }
        GatewayStandIn.register("user.account.setHeadPhoto") { request, state ->
            profile(state)["headPortrait"] = request["headPortrait"] ?: throw GatewayStandIn.Failure(400, "no head image")
            null
        }
        GatewayStandIn.register("user.account.setInfoConfig") { _, state ->
            state["studentConfig"] ?: throw GatewayStandIn.Failure(404, "no student entry")
        }
        GatewayStandIn.register("user.account.autonymResult") { _, state -> mapOf("cause" to state["autonymCause"]) }
    }

    fun load() = Unit
}
