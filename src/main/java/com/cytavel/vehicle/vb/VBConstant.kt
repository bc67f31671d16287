/*
 * Shared integer codes for message type and priority, plus string names for the voice channel and
 * for the file-download and broadcast commands with their receiver ids.
 */
package com.cytavel.vehicle.vb

object VBConstant {

    const val MSG_TYPE_UNKNOWN = -1
    const val MSG_TYPE_PLAY = 1
    const val MSG_TYPE_STOP = 2

    const val PRIORITY_LOW = 0
    const val PRIORITY_NORMAL = 1
    const val PRIORITY_HIGH = 3

    const val VOICE_CENTER_CHANNEL = "ph.voice.center"
    const val FILE_DOWNLOAD_CMD = "voice.file.download.cmd"
    const val FILE_DOWNLOAD_RECEIVER_ID = "voice.file.download.receiver_id"
    const val BROADCAST_CMD = "voice.broad.cast.cmd"
    const val BROADCAST_RECEIVER_ID = "voice.broad.cast.receiver_id"
}
