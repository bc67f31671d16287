package com.cytavel.map.model.recommend

/**
 * aoi信息
 */
data class AoiInfo(
    /**
     * AOIID
     */
    var id: String = "",
    /**
     * AOI的typecode
     */
    var type: String = "",
    /**
     * 名称
     */
    var name: String = "",
    /**
     * 该aoi所在城市名称
     */
    var cityName: String = "",

    /**
     * 该aoi所在城市代码
     */
    var cityCode: String = "",
    /**
     * 该aoi所在区县ID
     */
    var countyAdCode: String = "",
    /**
     * 该aoi所在区县名称
     */
    var countyAdName: String = "",
    /**
     * 地址
     */
    var address: String = "",

    /**
     * 面状aoi为多边形坐标，线状aoi为线坐标串，点状aoi为单点坐标
     */
    var shape: String = "",


    /**
     * 楼层
     */
    var storeys: ArrayList<String> = ArrayList(),


    /**
     * 天气原因
     */
    var eventTrigger: String = "",

    var showName: String = "",

    /**
     * 1：商务园（园办公）
     * 2：商业广场（园商业）
     * 3：医院
     * 4：景区
     */
    var newType: String = "",

    var storeyRecommendPoints: ArrayList<AoiRecommendPoint> = ArrayList()


)
