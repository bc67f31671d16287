package com.cytavel.userbundle.business.wallet.withhold.model.entity

/**
 * One agreement on the withhold page: its scene type, title, text, status (1 open, 0 closed), the
 * page that opens it when there is one, and the channels it can be signed through.
 */
class Withhold(
    var type: String = "",
    var name: String? = null,
    var desc: String? = null,
    var status: Int = 0,
    var redirectUrl: String? = null,
    var canSignChannelList: List<String>? = null
)

class WithholdListData(var list: List<Withhold>? = null)
