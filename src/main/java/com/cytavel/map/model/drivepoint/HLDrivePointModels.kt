/*
 * Holds the request and answer of the drive-point lookup. HLDrivePointManager signs the request
 * with appKey and secretKey and sends point and radius. It copies DrivePointEntity.points into
 * drivePoints only on success.
 */
package com.cytavel.map.model.drivepoint

import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.base.HLLatLonPoint

/** The points a car can stop at near [point]. */
class HLDrivePointQuery {
    var appKey: String = ""
    var secretKey: String = ""
    var point: HLLatLonPoint? = null
    var radius: Int = 0
}

class HLDrivePointResult {
    var drivePointQuery: HLDrivePointQuery? = null
    var drivePoints: List<HLLatLonPoint> = arrayListOf()
    var errorInfo: HLLBSErrorInfo? = null
}

class DrivePointEntity {
    var points: List<HLLatLonPoint>? = null
}
