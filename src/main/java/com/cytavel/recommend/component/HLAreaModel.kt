/*
 * Draws one AOI area as an AMap polygon and keeps the recommended spots for that area. The
 * constructor applies optional style overrides, parses the area's shape string into points and
 * adds a polygon that starts hidden. setVisible, isVisible, containsPoint and remove then act on
 * that polygon and do nothing or return false when it was never created or has been removed.
 * loadStoreyRecommendSpots appends spots from the AOI data, and setSpots replaces the list.
 * Exceptions from parsing and spot loading are caught and only printed.
 */
package com.cytavel.recommend.component

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.cytavel.map.model.recommend.AoiInfo
import com.cytavel.recommend.model.RecommendLatLng

/**
 * 画面上的aoi领域覆盖物
 */

internal class HLAreaModel(
    private val aMap: AMap,
    private val recommendSpotOptions: HLRecommendSpotOptions?,
    private val aoiInfo: AoiInfo?
) {
    /**
     * Used only as the initial visibility of the polygon, so new areas start hidden; setVisible
     * changes the polygon, not this field.
     */
    private var visible = false
    private var polygon: Polygon? = null
    /**
     * 0x5969BDFF fits in an Int, while 0xE54B9EFF exceeds Int.MAX_VALUE and is a Long literal,
     * which is why it needs toInt().
     */
    private var fillColor = 0x5969BDFF
    private var strokeColor = 0xE54B9EFF.toInt()
    private var strokeWidth = 1
    /**
     * loadStoreyRecommendSpots returns this same list, and setSpots swaps in the caller's list, so
     * later loads append to that list.
     */
    private var spots: MutableList<HLRecommendSpotInfo> = arrayListOf()

    init {
        try {
            recommendSpotOptions?.areaStyle?.let {
                fillColor = it.fillColor
                strokeColor = it.strokeColor
                strokeWidth = it.strokeWidth
            }
            aoiInfo?.let {
                it.shape?.let { shape ->
                    // 找到括号中的内容
                    val startIndex = shape.lastIndexOf("(")
                    // The last '(' is paired with the first ')'. For POLYGON((1 2,3 4)) this
                    // yields "1 2,3 4", and a shape with several parenthesised groups is cut at
                    // the first ')'.
                    val endIndex = shape.indexOf(")")
                    // The block exits without adding a polygon when '(' is the last character,
                    // when ')' is missing (indexOf gives -1), or when the parentheses are empty.
                    if (startIndex + 1 >= shape.length || endIndex > shape.length || (startIndex + 1) >= endIndex) {
                        return@let
                    }
                    val content = shape.substring(startIndex + 1, endIndex)

                    // 将内容按逗号分隔成字符串数组
                    val pairs = content.split(",")

                    // 将"经度 纬度"坐标对转换成点
                    val points = java.util.ArrayList<LatLng>()
                    // Each pair must split on single spaces into exactly two parts; "1 2, 3 4"
                    // makes " 3 4" split into three parts, so that point is skipped. The values
                    // are longitude then latitude, and LatLng takes latitude first. A non-numeric
                    // value throws, and no polygon is added.
                    for (pair in pairs) {
                        val coordinates = pair.split(" ")
                        if (coordinates.size != 2) {
                            continue
                        }
                        val longitude = coordinates[0].toDouble()
                        val latitude = coordinates[1].toDouble()
                        points.add(LatLng(latitude, longitude))
                    }
                    // The polygon is added using the visible field, which is false, so it stays
                    // hidden until setVisible(true).
                    if (polygon == null) {
                        polygon = aMap.addPolygon(
                            PolygonOptions()
                                .addAll(points)
                                .fillColor(fillColor)
                                .strokeColor(strokeColor)
                                .strokeWidth(strokeWidth.toFloat())
                                .visible(visible)
                        )
                    } else {
                        polygon?.points = points
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 加载楼层推荐点
     * @param floor Int
     * @return List<HLRecommendSpotInfo>
     */
    fun loadStoreyRecommendSpots(floor: Int): List<HLRecommendSpotInfo> {
        // Spots are appended rather than replaced, so loading the same floor twice adds them
        // twice. A floor at or past the list size adds nothing, and a negative floor throws inside
        // this block and is caught.
        try {
            aoiInfo?.storeyRecommendPoints?.let {
                if (floor < it.size) {
                    it[floor].recommendPoints.forEach { point ->
                        spots.add(
                            HLRecommendSpotInfo(
                                id = point.id,
                                title = point.name,
                                location = RecommendLatLng(
                                    latitude = point.lat,
                                    longitude = point.lon
                                ),
                                distance = point.distance.toInt(),
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The field itself is returned, so the caller's list reflects later loads but not a list
        // swapped in by setSpots.
        return spots
    }

    /**
     * 设置推荐点
     * @param list List<HLRecommendSpotInfo>
     */
    fun setSpots(list: MutableList<HLRecommendSpotInfo>) {
        spots = list
    }

    /**
     * 设置显示隐藏
     */
    fun setVisible(visible: Boolean) {
        polygon?.isVisible = visible
    }

    fun isVisible(): Boolean {
        return polygon?.isVisible ?: false
    }

    fun containsPoint(lng: LatLng): Boolean {
        return polygon?.contains(lng) ?: false
    }

    fun remove() {
        polygon?.remove()
        polygon = null
    }

    fun getAoiInfo(): AoiInfo? = aoiInfo

    /**
     * The copy is built from the same inputs, so it adds a second hidden polygon to the map and
     * starts with an empty spot list.
     */
    fun copy(): HLAreaModel {
        return HLAreaModel(aMap, recommendSpotOptions, aoiInfo)
    }

}
