package com.cytavel.vehicle.push.model

/**
 * A sync command as it arrives over IM or TCP: syncType 1 carries the command itself, any other
 * type only tells that the inbox has new entries to pull.
 */
class CmdMessageData {
    var syncId: Long = 0
    var syncType: Int = 0
    var cmdName: String = ""
    var bizCode: String = ""
    var syncContent: Any? = null
    var createTime: Long = 0
    var sendTime: Long = 0
}
