package com.cytavel.mapcommon.ui.sctx

/**
 * Order facts attached to the navigation UBT events of the driver's SCTX map.
 */
class HLSCTXUbtBizInfo {
    /** Business line, e.g. "2" while driving to the passengers. */
    var bizType: String = ""

    /** Order scene: "1" picking up, "2" carrying, "3" arrived, "4" ended, "" unknown. */
    var orderStatus: String = ""
    var driverOrderId: String? = ""
    var paxOrderId: String? = ""
}
