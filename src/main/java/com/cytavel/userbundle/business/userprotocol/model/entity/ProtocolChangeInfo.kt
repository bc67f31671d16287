package com.cytavel.userbundle.business.userprotocol.model.entity

/** A changed agreement: what changed ([describe]), its page and name; none when [guid] is empty. */
data class ProtocolChangeInfo(
    var describe: String? = null,
    var url: String? = null,
    var guid: String? = null,
    var startTime: String? = null,
    var name: String? = null
)
