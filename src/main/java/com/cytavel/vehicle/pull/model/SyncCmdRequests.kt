package com.cytavel.vehicle.pull.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** One page of the user's sync inbox after lastSyncId; totalCount counts all waiting entries. */
class SyncInboxPage {
    var totalCount: Int = 0
    var syncInboxDTOList: List<SyncInboxDTO> = emptyList()
}

@ActionValue("hitch.sync.pullSyncInbox")
class PullSyncCmdRequest(var lastSyncId: Long = 0) : BaseApiModel()

@ActionValue("hitch.sync.ackSyncInbox")
class AckSyncCmdRequest(var ackParams: List<AckParam> = emptyList()) : BaseApiModel()
