package com.cytavel.map.model.track

import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.base.HLLatLonPoint

/**
 * A recorded track, asked for by [trackId]; [correctionResult] "ORIGIN" asks for the raw points,
 * anything else for the corrected ones.
 */
open class HLBaseTrackQuery {
    var appKey: String = ""
    var secretKey: String = ""
    var bizType: String = ""
    var businessIdentify: String = ""
    var trackId: String = ""
    var correctionResult: String = "FIT"
}

/** The track a driver drove for an order (order ids plain and md5-hashed). */
class HLDriverTrackQuery : HLBaseTrackQuery() {
    var driverOrderId: String = ""
    var passengerOrderId: String = ""
    var originDriverOrderId: String = ""
    var originPassengerOrderId: String = ""
}

class HLTrackByIdResult {
    var trackQuery: HLBaseTrackQuery? = null
    var track: List<HLLatLonPoint> = arrayListOf()
    var errorInfo: HLLBSErrorInfo? = null
}

class HLDriverTrackResult {
    var driverTrackQuery: HLDriverTrackQuery? = null
    var track: List<HLLatLonPoint> = arrayListOf()
    var errorInfo: HLLBSErrorInfo? = null
}

class HLTrackByIdArg0(var trackId: String = "", var bizType: String = "", var correctionResult: String = "")

class DriverTrackArg0(
    var driverOrderId: String = "",
    var passengerOrderId: String = "",
    var originDriverOrderId: String = "",
    var originPassengerOrderId: String = "",
    var bizType: String = ""
)

/** The signed arg1 of the track, recommend and route calls. */
class DriverTrackArg1(var timestamp: String = "", var appKey: String = "", var product: String = "", var sign: String = "")

class TrackPoints {
    var points: List<HLLatLonPoint>? = null
}

class WebTrack {
    var originTrack: List<TrackPoints>? = null
    var correctedTrack: TrackPoints? = null
}

class HLTrackByIdData {
    var tracks: List<WebTrack>? = null
}

class HLTrackByIdEntity {
    var data: HLTrackByIdData? = null
}

class DriverTrackData {
    var trackPoints: List<HLLatLonPoint>? = null
}

class DriverTrackEntity {
    var data: DriverTrackData? = null
}
