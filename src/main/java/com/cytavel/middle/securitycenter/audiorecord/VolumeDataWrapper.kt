package com.cytavel.middle.securitycenter.audiorecord

import java.util.PriorityQueue

/** The loudness samples taken for one page (order) and type (segment). */
class VolumeDataWrapper {
    var type: Int? = null
    var pageId: String? = null
    var volumeQueue: PriorityQueue<Double>? = null
}
