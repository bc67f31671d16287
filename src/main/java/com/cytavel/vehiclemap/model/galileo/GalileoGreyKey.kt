/*
 * Names the grey-configuration keys used by the map code and pairs each key with a fallback
 * string. greyKeyArray lists the keys as one batch, and greyDefaultResult maps each of those same
 * eight keys to its default. GalileoUtils.getGreyResult reads those defaults.
 */
package com.cytavel.vehiclemap.model.galileo

object GalileoGreyKey {

    /**
     * Key类型为String，Value的数据类型为string*/
    const val MAP_APP_LOCATINGANDTRACKING = "map.app.locatingandtracking"//定位打点配置

    /**
     * Key类型为String，Value的数据类型为Float*/
    const val MAP_RECOMMEND_ATTACH_DISTANCE = "ph.map.recommend.adsorb.length"//推荐上车点绘制气泡的吸附距离

    /**
     * Key类型为String，Value的数据类型为string
     * */
    const val MAP_SCTX_NAVI_PATH_PLAN_GREY_KEY = "taxi.path.plan.gaode"//是否开启高德长链接

    /**
     * Key类型为String，Value的数据类型为String
     * */
    const val MAP_TAXI_PASSENGER_MAP_SCTX_ETA = "taxi.passenger.map.sctx"//长链接调度参数

    /**
     * Key类型为String，Value的数据类型为string
     * */
    const val MAP_RECOMMEND_STATION_ANDROID = "map.recommend.station.android"//地图上，整合的推荐上车点

    /**
     * Key类型为String，Value的数据类型为string
     * */
    const val MAP_CUSTOM_RECOMMEND_GREY_KEY = "map.selfdefined.recommendspot"//自定义上车点

    /**
     * Key类型为String，Value的数据类型为string
     * */
    const val PH_MAP_APP_HOMEPAGE_CITY = "ph.map.app.homepage.city"//首页城市

    /**
     * Unlike the other keys, this one has no value-type note; its default in greyDefaultResult is
     * "true".
     */
    const val MAP_SCTX_GREY_KEY = "taxi.passenger.sctx"


    val greyKeyArray = arrayOf(
        MAP_RECOMMEND_ATTACH_DISTANCE,
        MAP_SCTX_NAVI_PATH_PLAN_GREY_KEY
        , MAP_TAXI_PASSENGER_MAP_SCTX_ETA
        , MAP_SCTX_GREY_KEY
        , MAP_CUSTOM_RECOMMEND_GREY_KEY//自定义上车点
        , PH_MAP_APP_HOMEPAGE_CITY
        , MAP_RECOMMEND_STATION_ANDROID//地图上，整合的推荐上车点
        , MAP_APP_LOCATINGANDTRACKING
    )

    /**
     * Every default is stored as a String, whatever type the key's note names. For example, the
     * attach distance, documented as Float, is held as the text "100", and the ETA key holds four
     * comma-separated numbers.
     */
    val greyDefaultResult = mapOf(
        MAP_RECOMMEND_ATTACH_DISTANCE to "100",
        MAP_SCTX_NAVI_PATH_PLAN_GREY_KEY to "true",
        MAP_TAXI_PASSENGER_MAP_SCTX_ETA to "1.0,1.0,1.0,1.0",
        MAP_SCTX_GREY_KEY to "true",
        MAP_CUSTOM_RECOMMEND_GREY_KEY to "true",//自定义上车点
        MAP_RECOMMEND_STATION_ANDROID to "true",
        PH_MAP_APP_HOMEPAGE_CITY to "false",
        MAP_APP_LOCATINGANDTRACKING to "true",
    )

}
