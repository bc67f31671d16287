/*
 * String keys and values that SessionResult passes to HBSessionInfo's mark, put and measureFrom,
 * and that end up as keys in the merged map HBSessionManager reports. Each stage has start, end
 * and duration names; the rest carry the session id, state code, failure details and request
 * scene.
 */
package com.cytavel.magiccube.v2.reports

object HBReportConstants {
    const val SESSION = "session"
    const val CHANNEL = "channel"


    const val LOAD_START = "load_start"
    const val LOAD_END = "load_end"
    /**
     * Keys containing _during are the only entries HBSessionManager.report passes to logD, so a
     * new duration key needs that text to appear there.
     */
    const val LOAD_DURING = "load_during"

    const val LOAD_NET_START = "load_net_start"
    const val LOAD_NET_END = "load_net_end"
    const val LOAD_NET_DURING = "load_net_during"


    const val PARSE_START = "parse_start"
    const val PARSE_END = "parse_end"
    const val PARSE_DURING = "parse_during"


    const val PARSE_VM_START = "parse_vm_start"
    const val PARSE_VM_END = "parse_vm_end"
    const val PARSE_VM_DURING = "parse_vm_during"

    const val PARSE_NODE_START = "parse_node_start"
    const val PARSE_NODE_END = "parse_node_end"
    const val PARSE_NODE_DURING = "parse_node_during"

    const val PARSE_VIEW_START = "parse_view_start"
    const val PARSE_VIEW_END = "parse_view_end"
    const val PARSE_VIEW_DURING = "parse_view_during"


    /**
     * FAIL_REASON holds the status that DSLUbt.errorCodeToStatus gives for an error code;
     * FAIL_DESC holds the caller's description.
     */
    const val FAIL_DESC = "fail_desc"
    const val FAIL_REASON = "fail_reason"

    const val STATE = "state"

    const val SCENE = "scene"
    const val SUB_SCENE = "subScene"
    const val STYLE_URL = "styleUrl"

    /**
     * Also contains _during, so the total duration is logged along with the stage durations.
     */
    const val TOTAL_DURING = "total_during"
}
