package com.cytavel.atlas.business.splash.model

/** The app market's install attribution, parsed from its trackId. */
class AttributionData {
    var channel: String? = null
    var callback: String? = null
    var taskid: String? = null
}
