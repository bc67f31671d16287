package com.cytavel.ads.dataservice.model

/**
 * The creatives the ad server returns for one ad unit.
 */
class HBAdSourcesBean {
    var adUnitId: String? = null
    var impid: String? = null
    var errorCode: Int = 0
    var msg: String? = null
    var creative: List<HBAdCreativeBean>? = null
    var traceId: String? = null
    var timestamp: Long? = null
    var ext: AdSourcesExtBean? = null

    /** The slot's settings: its type (HBContainerManager's slot types), carousel, sizes (dp), grid and feedback. */
    class AdSourcesExtBean {
        var slotType: Int? = null
        var carouselTime: Int = 0
        var autoCarousel: Boolean = false
        var width: Int = 0
        var height: Int = 0
        var gridWidth: Int = 0
        var gridHeight: Int = 0
        var lineCount: Int = 0
        var horizontalMargin: Int = 0
        var verticalMargin: Int = 0
        var openFeedback: Boolean = false
        var feedbackTypes: List<AdFeedbackBean>? = null
        var pageId: String? = null
        var moduleId: String? = null
    }

    /** One "not interested" reason the slot offers. */
    class AdFeedbackBean {
        var type: String? = null
        var text: String? = null
    }
}
