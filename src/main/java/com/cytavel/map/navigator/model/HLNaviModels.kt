/*
 * Holds the plain data passed between the navigation engine, the drive page and its panel. This
 * covers the parameters that open a navigation, route preferences, broadcast modes, route results,
 * junction pictures, camera and guidance updates, the route, parallel-road status, overview
 * options, and turn icons grouped by their code. Most types can be built with no arguments, since
 * their fields have defaults.
 */
package com.cytavel.map.navigator.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

/** What a drive navigation needs: start (null = where the car is), end, way points, route preferences, plate. */
@Parcelize
class HLNaviParams(
    var startPoi: HelloNaviPoi? = null,
    var endPoi: HelloNaviPoi? = null,
    var waypointPoiList: MutableList<HelloNaviPoi>? = null,
    var naviOption: HelloNaviOption? = null,
    var carNumber: String? = null
) : Parcelable

/** Route preferences, turned into AMap's strategy code by the navigation manager. */
class HelloNaviOption : Serializable {
    /**
     * All four preferences start false, so a new option asks for none of them.
     */
    private var avoidCongestion = false
    private var avoidHighway = false
    private var avoidCost = false
    private var prioritiseHighway = false

    fun setAvoidCongestion(value: Boolean) { avoidCongestion = value }
    fun setAvoidHighway(value: Boolean) { avoidHighway = value }
    fun setAvoidCost(value: Boolean) { avoidCost = value }
    fun setPrioritiseHighway(value: Boolean) { prioritiseHighway = value }
    fun isAvoidCongestion() = avoidCongestion
    fun isAvoidHighway() = avoidHighway
    fun isAvoidCost() = avoidCost
    fun isPrioritiseHighway() = prioritiseHighway
}

/**
 * The settings model numbers broadcast modes 0 detailed, 1 concise and 2 mute. Those numbers match
 * this enum's ordinals but not its codes; for example, DETAILED has ordinal 0 and code 2.
 */
enum class HLBroadcastMode(val code: Int) { DETAILED(2), CONCISE(1), MUTE(3) }

class HLCalculateRouteResult(var errorCode: Int = 0, var errorDetail: String? = null, var routeIds: IntArray? = null)

class HLCarInfo {
    var carNumber: String? = null
}

class HLModeCross(var picBuf: ByteArray? = null)

/**
 * When this bitmap is null, the panel's showCross still makes its junction image visible, so the
 * previous picture stays in place.
 */
class HLNaviCross(var bitmap: android.graphics.Bitmap? = null)

class HLNaviCameraInfo {
    var cameraType = 0
    var cameraSpeed = 0
    var reasonableSpeedInRemainDist = 0
}

/**
 * The panel formats the distances as metres and pathRetainTime as seconds, and gives iconType to
 * RoadAction for the action text.
 */
class HLNaviInfo {
    var iconType = 0
    var curStepRetainDistance = 0
    var pathRetainDistance = 0
    var pathRetainTime = 0
    var currentRoadName: String? = null
    var nextRoadName: String? = null
}

/** The route being driven: its points, length (m) and time (s). */
class HLNaviPath(
    val pointList: List<HLNaviLocation> = emptyList(),
    val allLength: Int = 0,
    val allTime: Int = 0
)

class HLNaviParallelRoadStatus(var parallelRoadStatusFlag: Int = 0, var elevatedRoadStatusFlag: Int = 0)

class NaviOverviewOption(
    var showOverview: Boolean = true,
    var autoQuitOverview: Boolean = true,
    var autoQuitTime: Long = 10 * 1000L
)

data class Padding(val l: Int, val t: Int, val r: Int, val b: Int)

/**
 * A turn icon of AMap's guidance (enums.IconType): straight on (STRAIGHT 9, NONE/DEFAULT, SPECIAL_CONTINUE 20),
 * a roundabout (11, 12, 17, 18, 21..28), or a turn (LEFT 2 .. LEFT_TURN_AROUND 8, U_TURN_RIGHT 19).
 */
class RoadAction(val iconType: Int) {
    /**
     * Codes of 1 or less, negatives included, count as straight. Codes such as 10 or 13 to 16 fall
     * into none of the three groups.
     */
    val isStraight: Boolean get() = iconType == 9 || iconType <= 1 || iconType == 20
    val isRing: Boolean get() = iconType == 11 || iconType == 12 || iconType == 17 || iconType == 18 || iconType in 21..28
    val isLeftOrRight: Boolean get() = iconType in 2..8 || iconType == 19

    /**
     * Only the turn codes 2 to 8 and 19 get their own text. Every other code, ring codes included,
     * reads as the straight-on text.
     */
    val actionText: String
        get() = when (iconType) {
            2 -> "左转"
            3 -> "右转"
            4 -> "向左前方行驶"
            5 -> "向右前方行驶"
            6 -> "向左后方行驶"
            7 -> "向右后方行驶"
            8 -> "左转掉头"
            19 -> "右转掉头"
            else -> "直行"
        }
}
