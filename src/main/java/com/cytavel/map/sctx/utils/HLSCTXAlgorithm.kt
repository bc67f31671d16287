/*
 * Plane-geometry helpers for a point against a route segment. pointToSegmentDistance measures the
 * three side lengths with HLSCTXUtils.distanceMeters and picks the endpoint or perpendicular
 * distance. projectPointOnSegment uses raw latitude and longitude as flat x and y coordinates.
 */
package com.cytavel.map.sctx.utils

import com.amap.api.maps.model.LatLng
import com.cytavel.map.model.base.HLLatLonPoint
import kotlin.math.sqrt

object HLSCTXAlgorithm {

    /**
     * 点到线段的距离
     */
    fun pointToSegmentDistance(current: LatLng, start: LatLng, end: LatLng): Float {

        //线段start-end长度
        val lineLength = HLSCTXUtils.distanceMeters(start, end)
        //线段current-end长度
        val cLength = HLSCTXUtils.distanceMeters(end, current)
        //线段start-current长度
        val aLength = HLSCTXUtils.distanceMeters(start, current)
        // If the angle at start is right or obtuse, the nearest segment point is start itself.
        // When start equals end, lineLength is 0 and aLength equals cLength, so this branch
        // returns before any division.
        return if (cLength * cLength >= aLength * aLength + lineLength * lineLength) {//使用余弦定理判断是否为钝角三角形
            aLength
        } else if (aLength * aLength >= cLength * cLength + lineLength * lineLength) {
            cLength
        } else {
            //海伦公式
            val p = (lineLength + cLength + aLength) / 2
            // Height equals 2 × Heron area ÷ base. Example: lineLength 6 and both other sides 5
            // give p = 8, area = sqrt(8·2·3·3) = 12, distance = 24 / 6 = 4.
            return (2 * sqrt(((p - lineLength) * p * (p - cLength) * (p - aLength)).toDouble()) / lineLength).toFloat()
        }
    }

    /**
     * 计算点在线段上的投影
     * @param current 当前位置
     * @param start 线段一点
     * @param end 线段另一点
     * @return 垂足点
     */
    fun projectPointOnSegment(current: LatLng, start: LatLng, end: LatLng): HLLatLonPoint {
        //已知直线上两点AB,求点C在该直线上的垂足点D
        //向量AB的起始点A坐标为(x0,y0)，终点B坐标为（x1,y1）
        val x0 = start.latitude
        val y0 = start.longitude
        val x1 = end.latitude
        val y1 = end.longitude

        //点C的坐标为（x,y）
        val x = current.latitude
        val y = current.longitude
        //直线AB上的点D的坐标为（x',y'）
        val dx = x1 - x0
        val dy = y1 - y0
        val lengthSquared = dx * dx + dy * dy
        // Foot of the perpendicular on the infinite line through start and end. t is not clamped,
        // so the point can fall beyond either endpoint. Identical endpoints make lengthSquared 0,
        // giving NaN coordinates.
        val xp = (x * dx * dx + y * dy * dx + (x0 * y1 - x1 * y0) * dy) / lengthSquared
        val yp = (x * dx * dy + y * dy * dy + (x1 * y0 - x0 * y1) * dx) / lengthSquared
        return HLLatLonPoint(xp,yp)
    }

}
