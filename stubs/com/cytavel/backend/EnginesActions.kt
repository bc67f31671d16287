/*
 * The lego page data action on the backend stand-in (GatewayStandIn). lego.bff.data answers the
 * module list kept in the state under "lego.<pageCode>" (a list of module maps), only the modules
 * named in the request's moduleKey when it names any.
 * Compass surveys: user.compass.checkAntiFatigueInfo answers the state's "compass.<eventKey>" (a map
 * with upinfo and quesId; none means upinfo false) and counts the checks in "compassChecks";
 * user.compass.saveCommonData adds each submitted survey to "compassSurveys".
 * platform.notice.list answers the announcements in "notices.<noticeType>" (a list of maps).
 * Scan: platform.scan.getResult knows a code when the state holds its page under "scan.<originalCode>";
 * platform.scan.event counts the scanner openings in "scanEvents".
 */
package com.cytavel.backend

object EnginesActions {
    init {
        GatewayStandIn.register("lego.bff.data") { request, state ->
            val modules = state["lego.${request["pageCode"]}"] as? List<*> ?: emptyList<Any?>()
            val keys = (request["moduleKey"] as? List<*>)?.map { it.toString() }
            if (keys.isNullOrEmpty()) modules else modules.filter { (it as? Map<*, *>)?.get("moduleKey") in keys }
        }
        GatewayStandIn.register("user.compass.checkAntiFatigueInfo") { request, state ->
            state["compassChecks"] = (state["compassChecks"] as? Int ?: 0) + 1
            state["compass.${request["eventKey"]}"] ?: mapOf("upinfo" to false)
        }
        GatewayStandIn.register("user.compass.saveCommonData") { request, state ->
            @Suppress("UNCHECKED_CAST")
            (state.getOrPut("compassSurveys") { ArrayList<Any?>() } as MutableList<Any?>).add(request)
            null
        }
        GatewayStandIn.register("platform.scan.getResult") { request, state ->
            val page = state["scan.${request["originalCode"]}"]
            mapOf("available" to (page != null), "realValue" to page)
        }
        GatewayStandIn.register("platform.scan.event") { _, state ->
            state["scanEvents"] = (state["scanEvents"] as? Int ?: 0) + 1
            null
        }
        GatewayStandIn.register("platform.notice.list") { request, state ->
            state["notices.${request["noticeType"]}"] ?: emptyList<Any?>()
        }
    }

    fun load() = Unit
}
