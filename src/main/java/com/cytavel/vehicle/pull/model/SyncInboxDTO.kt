package com.cytavel.vehicle.pull.model

/**
 * One sync-channel command, pulled (hitch sync inbox page) or pushed; hasDispatched and arriveTime are local.
 */
data class SyncInboxDTO(
    var syncId: Long = 0,
    var cmdId: Long = 0,
    var cmdName: String = "",
    var bizCode: String = "",
    var syncType: Int = 0,
    var syncContent: Any? = null,
    var createTime: Long = 0,
    var sendTime: Long = 0,
    var arriveTime: Long = 0,
    var hasDispatched: Boolean = false
)
