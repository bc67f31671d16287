package com.cytavel.advertbundle.splash.model.entity

import java.io.Serializable

/** One splash ad: its file (contentId), when and how often it shows, and where a click goes. */
class AdInfo : Serializable {
    var contentId: String? = null
    var contentName: String? = null
    var mediaType: Int = -1
    var startTime: Long = 0
    var endTime: Long = 0
    var showTime: Int = 0
    var dailyShowTime: Int = 0
    var canClick: Boolean = false
    var redirectUrl: String? = null
    var videoUrl: String? = null
    var highQualityImgUrl: String? = null
}

/** The platform's splash answer: the splash ads (guideInfo) and the start/end position settings it sends along. */
class AdvertBean : Serializable {
    var guideInfo: ArrayList<AdInfo>? = null
    var posInfo: Any? = null
    var evPosInfo: Any? = null
    var taxiPosInfo: Any? = null
    var endPosInfo: Any? = null
    var evEndPosInfo: Any? = null
}
