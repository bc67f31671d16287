/*
 * The POI bundle's actions (common and history addresses) on the backend stand-in (GatewayStandIn).
 * State keys: "addressSync" (the address-sync grey answer, none by default), "homeAddress", "companyAddress",
 * "starAddresses" (the user's common addresses) and "historyDestinations" (the saved history lists, as sent).
 */
package com.cytavel.backend

object PoiActions {
    init {
        GatewayStandIn.register("hitch.biz.addressSynchronize") { _, state -> state["addressSync"] }
        GatewayStandIn.register("hitch.biz.getCommonAddress") { _, state ->
            mapOf("homeAddress" to state["homeAddress"], "companyAddress" to state["companyAddress"],
                "collectedAddressList" to state["starAddresses"])
        }
        // addressType 1 home, 2 company, anything else a starred address.
        GatewayStandIn.register("hitch.biz.addCommonAddress") { request, state ->
            when (request["addressType"]) {
                1 -> state["homeAddress"] = request["address"]
                2 -> state["companyAddress"] = request["address"]
                else -> state["starAddresses"] = (state["starAddresses"] as? List<*>).orEmpty() + request["address"]
            }
            true
        }
        GatewayStandIn.register("hitch.biz.setHistoryDestination") { request, state ->
            state["historyDestinations"] = (state["historyDestinations"] as? List<*>).orEmpty() + request["data"]
            true
        }
    }

    fun load() = Unit
}
