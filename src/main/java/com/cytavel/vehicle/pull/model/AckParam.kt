package com.cytavel.vehicle.pull.model

/**
 * One command's ack: syncStatus "20" = arrived, "30" = consumed.
 */
class AckParam {
    var syncId: Long = 0
    var syncStatus: String? = null
}
