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
    var isUploadForClick: Boolean = false
    var isUploadForExpose: Boolean = false
    var trackerInfo: TrackerInfo? = null
    var tracker: Tracker? = null
    var modeSegment: ModeSegment? = null
    var ext: Ext? = null

    /** What the ad server wants back with each event of this creative. */
    class Tracker {
        var impId: String? = null
        var adSourcesTraceId: String? = null
        var adSourcesTimestamp: Long? = null
        var adSourcesEventTime: String? = null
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

        /** The event fields the UBT reports carry with the page and module ids (set fields only). */
        fun transformMap(): HashMap<String, String> {
            val map = HashMap<String, String>()
            fun put(key: String, value: Any?) { value?.let { map[key] = it.toString() } }
            put("elem_id", elem_id)
            put("create_id", create_id)
            put("roll_num", roll_num)
            put("task_name", task_name)
            put("task_id", task_id)
            put("child_task_name", child_task_name)
            put("child_task_id", child_task_id)
            put("ai_sentence", ai_sentence)
            put("material_id", material_id)
            put("params", params)
            put("impId", impId)
            put("traceId", adSourcesTraceId)
            return map
        }
    }

    /**
     * Gives this creative a tracker (kept if it has one) with its [index] in the slot as roll_num and
     * the slot's page and module ids where the tracker has none; returns this creative.
     */
    fun fillTracker(ext: HBAdSourcesBean.AdSourcesExtBean?, index: Int): HBAdCreativeBean {
        val t = tracker ?: Tracker().also { tracker = it }
        t.roll_num = index
        if (t.pageId == null) t.pageId = ext?.pageId
        if (t.moduleId == null) t.moduleId = ext?.moduleId
        return this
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
        var title: String? = null
        var desc: String? = null
        /** A DSL template's style (_styleId, styleUrl, data, defaultImg, defaultUrl). */
        var segment: MutableMap<String, Any?>? = null
    }

    class Image {
        var url: String? = null
        var width: Int = 0
        var height: Int = 0
    }

    class Video {
        var videoUrl: String? = null
    }

    class Ext {
        var displayPeriod: List<DisplayPeriod>? = null
        var capFrequency: Int? = null
        var showTimeLimit: Int? = null
        var videoDuration: Int? = null
        var openFeedback: Boolean? = null
        var recommendText: String? = null
        var openScreenConfig: OpenScreenConfig? = null
        var collarCouponConfig: CollarCouponConfig? = null
    }

    /** What a DSL activity does after its coupon request: action 1 removes the creative. */
    class CollarCouponConfig {
        var collarSuccessAction: Int? = null
        var collarFailedAction: Int? = null
    }

    /** The splash's action button: text, background (image, or Lottie when buttonImageType is 2), tint "rgba(r,g,b,a)"; configType 1 shows the text. */
    class OpenScreenConfig {
        var buttonText: String? = null
        var buttonImageUrl: String? = null
        var buttonImageType: Int? = null
        var configType: Int? = null
        var buttonTintColor: String? = null
    }

    class DisplayPeriod {
        var start: String? = null
        var end: String? = null
    }
}
