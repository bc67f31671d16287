/*
 * Pairs a record id with an upload status value, defaulting to not uploaded.
 */
package com.cytavel.vehiclelocation.room.entity

import java.io.Serializable

data class VehiclePositionRecordStatus(
    val id: Long,
    val updateStatus: Int = STATUS_UN_UNLOAD
) : Serializable {

    companion object {
        const val STATUS_UN_UNLOAD = 0
        const val STATUS_UPLOADED = 1
    }
}
