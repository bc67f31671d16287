/*
 * The safety centre's actions, on the backend stand-in (GatewayStandIn). State key
 * "emergencyContacts": the user's contact list as the app last saved it (AES-encrypted JSON text).
 */
package com.cytavel.backend

object SafetyActions {
    init {
        GatewayStandIn.register("taxi.onlinecar.getEmergencyContacts") { _, state -> state["emergencyContacts"] }
        GatewayStandIn.register("taxi.onlinecar.updateEmergencyContacts") { request, state ->
            state["emergencyContacts"] = request["contacts"]
            true
        }
    }

    fun load() = Unit
}
