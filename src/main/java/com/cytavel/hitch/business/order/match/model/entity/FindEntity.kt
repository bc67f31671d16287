package com.cytavel.hitch.business.order.match.model.entity

/** The "find a driver" share settings a passenger's matching page sends (bound from JSON). */
class FindEntity {
    var paxFindDriver: PaxFindDriver? = null

    class PaxFindDriver {
        var weChatShareText: String? = null
        var sharePageUrl: String? = null
        var weChatShareImg: String? = null
        var miniProgramPath: String? = null
    }
}
