package com.cytavel.maphitch.model

/**
 * One stop of the driver's trip: the passenger order it serves and whether it picks up (0) or
 * drops off that passenger.
 */
data class HitchOrderTransportOrderModel(
    val paxOrderId: String = "",
    val transportType: Int = 0
)
