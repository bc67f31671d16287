package com.cytavel.vehicle

import com.cytavel.vehicle.pull.model.SyncInboxDTO

/**
 * A receiver of sync-channel commands, registered with SyncChannelCmdManager under "bizCode-cmdName".
 * Receivers are unique per receiverKey.
 */
interface CmdReceiver {
    val receiverKey: String

    fun onReceive(syncInboxDTO: SyncInboxDTO)

    fun onReset() {}
}
