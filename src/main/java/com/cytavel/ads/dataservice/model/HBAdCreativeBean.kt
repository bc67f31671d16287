package com.cytavel.ads.dataservice.model

/**
 * One ad creative as the ad server sends it.
 */
class HBAdCreativeBean {
    var id: String? = null
    var link: String? = null
    var advertiser: String? = null
    var adUnitId: String? = null
    var templateGuid: String? = null
    var templateId: String? = null
    var segment: MutableMap<String, Any?>? = null
    var timestamp: Long? = null
    var traceId: String? = null
    var partnersPlan: Boolean = false
    var isUploadImmediately: Boolean = false
    var isExposure: Boolean = false
    var isClick: Boolean = false
    var trackerInfo: TrackerInfo? = null
    var tracker: Tracker? = null
    var modeSegment: ModeSegment? = null
    var ext: Ext? = null

    /** What the ad server wants back with each event of this creative. */
    class Tracker {
        var impId: String? = null
        var adSourcesTraceId: String? = null
        var adSourcesTimestamp: Long? = null
        var adSourcesEventTime: Long? = null
        var pageId: String? = null
        var moduleId: String? = null
        var elem_id: String? = null
        var create_id: String? = null
        var roll_num: Int? = null
        var task_name: String? = null
        var task_id: String? = null
        var child_task_name: String? = null
        var child_task_id: String? = null
        var ai_sentence: String? = null
        var material_id: String? = null
        var params: String? = null
    }

    class TrackerInfo {
        var miaozhen: MiaozhenTracker? = null
    }

    class MiaozhenTracker {
        var exposeTracker: String? = null
    }

    class ModeSegment {
        var image: Image? = null
        var video: Video? = null
    }

    class Image {
        var url: String? = null
    }

    class Video {
        var videoUrl: String? = null
    }

    class Ext {
        var displayPeriod: List<DisplayPeriod>? = null
        var capFrequency: Int? = null
    }

    class DisplayPeriod {
        var start: String? = null
        var end: String? = null
    }
}
