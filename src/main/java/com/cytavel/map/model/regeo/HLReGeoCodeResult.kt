package com.cytavel.map.model.regeo

import com.cytavel.map.model.base.HLLBSErrorInfo
import java.io.Serializable

/**
 * A reverse-geocode answer; [useCount] and [timestamp] age it out of the caches.
 */
open class HLReGeoCodeResult : Serializable {
    var reGeoQuery: HLReGeoCodeQuery? = null
    var reGeoAddress: HLReGeoAddress? = null
    var errorInfo: HLLBSErrorInfo? = null
    /** The areas of interest the point lies in (AMap answers only). */
    var aoiItems: List<HLAoiItem>? = null
    var useCount: Int = 0
    var timestamp: Long = 0
}
