package com.cytavel.map.model.blacklist

import com.cytavel.map.model.base.HLLBSErrorInfo

/**
 * A listed caller of a location service: calls from [appkey] to [method] (for [businessIdentifier]
 * in app [version]) are sent to the web service. An empty field matches every value.
 */
class BlackListItem {
    var appkey: String? = null
    var method: String? = null
    var businessIdentifier: String? = null
    var version: String? = null
}

/** The call being checked against the list. */
class BlackListQueryItem {
    var appkey: String? = null
    var method: String? = null
    var businessIdentifier: String? = null
    var version: String? = null
}

class HLBlackListQuery {
    var appKey: String = ""
    var secretKey: String = ""
}

class HLBlackListResult {
    var blackList: List<BlackListItem> = arrayListOf()
    var errorInfo: HLLBSErrorInfo? = null
}

class BlackListEntity {
    var blackList: List<BlackListItem>? = null
}

/** The list in force. */
object HLBlackList {
    @Volatile
    private var items: List<BlackListItem> = emptyList()

    fun update(list: List<BlackListItem>) {
        items = ArrayList(list)
    }

    private fun matches(listed: String?, value: String?) = listed.isNullOrEmpty() || listed == value

    fun inBlackList(query: BlackListQueryItem): Boolean = items.any {
        matches(it.appkey, query.appkey) && matches(it.method, query.method) &&
            matches(it.businessIdentifier, query.businessIdentifier) && matches(it.version, query.version)
    }
}
