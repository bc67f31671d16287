package com.cytavel.userbundle.business.setting.messagesetting.model

/** One kind of message the user may switch off: its key, name, description and status (OPEN/CLOSE). */
class CapsuleMessageSettingsModel {
    var capsuleKey: String? = null
    var capsuleKeyName: String? = null
    var capsuleDesc: String? = null
    var capsuleTypeStatus: String? = null

    val isStatusOpen: Boolean get() = capsuleTypeStatus == STATUS_OPEN
    val isStatusClose: Boolean get() = capsuleTypeStatus == STATUS_CLOSE

    fun setStatusOpen() {
        capsuleTypeStatus = STATUS_OPEN
    }

    fun setStatusClose() {
        capsuleTypeStatus = STATUS_CLOSE
    }

    companion object {
        const val STATUS_OPEN = "OPEN"
        const val STATUS_CLOSE = "CLOSE"
    }
}

/** A group of message kinds under one title; the not-important groups are the ones "keep important only" closes. */
class UserCapsuleMessageSettingsModel {
    var groupName: String? = null
    var isNotImportant: Boolean = false
    var capsuleGroup: List<CapsuleMessageSettingsModel>? = null
}
