/*
 * The lego page data action on the backend stand-in (GatewayStandIn). lego.bff.data answers the
 * module list kept in the state under "lego.<pageCode>" (a list of module maps), only the modules
 * named in the request's moduleKey when it names any.
 */
package com.cytavel.backend

object EnginesActions {
    init {
        GatewayStandIn.register("lego.bff.data") { request, state ->
            val modules = state["lego.${request["pageCode"]}"] as? List<*> ?: emptyList<Any?>()
            val keys = (request["moduleKey"] as? List<*>)?.map { it.toString() }
            if (keys.isNullOrEmpty()) modules else modules.filter { (it as? Map<*, *>)?.get("moduleKey") in keys }
        }
    }

    fun load() = Unit
}
