package com.cytavel.routerprotocol.service.ebike.config

import com.cytavel.routerprotocol.service.ebike.annotions.MopedRouteRegiest

/**
 * The moped routes on the platform's route table (read by MopedProtocolUtils through reflection): the paths
 * MopedIntercept and MopedUriHandler open. A route to /ebike/riding is redirected to the moped riding path.
 */
object MopedProtocolConfig {
    @JvmField @MopedRouteRegiest
    val MOPED_PROTOCOL_HOME_URL = "/moped/home"

    @JvmField @MopedRouteRegiest(intercepts = ["/ebike/riding"])
    val MOPED_PROTOCOL_RIDING_IN_ACTIVITY_URL = "/moped/riding"

    @JvmField @MopedRouteRegiest
    val MOPED_PROTOCOL_FREE_RIDE_HOME_URL = "/moped/happy_ride_home"

    @JvmField @MopedRouteRegiest
    val MOPED_PROTOCOL_FREE_RIDE_LIST_URL = "/moped/happy_ride_list"

    @JvmField @MopedRouteRegiest
    val MOPED_PROTOCOL_SUBSCRIBE_ORDER_LIST_URL = "/moped/subscribe_order_list"

    @JvmField @MopedRouteRegiest
    val MOPED_PROTOCOL_VIOLATION_REPORT_URL = "/moped/violation_report"
}
