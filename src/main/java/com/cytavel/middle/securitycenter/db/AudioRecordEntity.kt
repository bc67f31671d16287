package com.cytavel.middle.securitycenter.db

/**
 * One recorded audio segment of a trip: its file, the recording it belongs to (order and start
 * time), its own start and length (ms), and its upload state (uploadStatus 1 once in OSS, with
 * ossResult the OSS eTag).
 */
data class AudioRecordEntity(
    var id: Long = 0,
    var userId: String? = null,
    var orderId: String? = null,
    var orderStatus: Int? = null,
    var roleType: Int? = null,
    var path: String = "",
    var ossPath: String? = null,
    var ossResult: String? = null,
    var recordStartTime: Long = 0,
    var splitStartTime: Long = 0,
    var duration: Long = 0,
    var fragmentIndex: Int = 0,
    var uploadStatus: Int = 0
)
