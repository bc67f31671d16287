package com.cytavel.middle.securitycenter.entity

/** What a trip recording belongs to: the order, the driver's order, its status, who records (userType) and the scene. */
data class AudioIntent(
    val orderGuid: String,
    val driverOrderGuid: String?,
    val orderStatus: Int,
    val userType: Int,
    val sceneNo: String
)

/** One queued upload run: after a stop (byStopAction) for orderId, or a server check (checkUploadId), or a file switch. */
data class UploadTask(
    val orderId: String? = null,
    val checkUploadId: Long? = null,
    val byStopAction: Boolean = false
)
