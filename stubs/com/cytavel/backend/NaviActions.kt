/*
 * The navigation module's actions on the backend stand-in (GatewayStandIn): each business's navigation
 * disclaimer and its agreement. State keys: "naviProtocols" (business type (Int) -> map with guid, title,
 * content; a business not listed has none: the answer carries no data), "naviAgreed" (guids agreed to).
 */
package com.cytavel.backend

object NaviActions {
    @Suppress("UNCHECKED_CAST")
    private fun agreed(state: MutableMap<String, Any?>) = state.getOrPut("naviAgreed") { HashSet<String>() } as MutableSet<String>

    init {
        GatewayStandIn.register("map.navigation.getProtocol") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val protocols = state["naviProtocols"] as? Map<Int, Map<String, Any?>>
            val business = (request["businessType"] as? Number)?.toInt()
            protocols?.get(business)?.let { it + ("agreed" to (it["guid"] in agreed(state))) }
        }
        GatewayStandIn.register("map.navigation.agreeProtocol") { request, state ->
            val guid = request["protocolGuid"]?.toString().orEmpty()
            if (guid.isEmpty()) throw GatewayStandIn.Failure(400, "no protocol")
            agreed(state).add(guid)
            true
        }
    }

    fun load() = Unit
}
