package com.cytavel.map.navigator.model

/** The lanes ahead as the navigation engine gives them: one code per lane. */
class LaneInfo {
    var backLane: IntArray? = null
    var frontLane: IntArray? = null
    var laneCount: Int = 0
}

/** The lanes ahead, shown by the lane view. */
class HLLaneInfo(val laneInfo: LaneInfo)
