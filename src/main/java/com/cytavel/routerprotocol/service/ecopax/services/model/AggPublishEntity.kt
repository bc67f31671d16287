package com.cytavel.routerprotocol.service.ecopax.services.model

/**
 * Coordinates and address parts are strings that default to empty rather than null. The numeric
 * fields default to 0 except businessType, which defaults to 2, so a caller that sets nothing
 * still sends businessType 2.
 */
class AggPublishEntity {
    //起点位置来源
    var startSource = 0

    //起点位置类型
    var startAddrType = 0

    //终点位置来源
    var endSource = 0

    //终点位置类型
    var endAddrType = 0

    //是否推荐起始地：true-是，false-否
    var startRecommend = false

    //是否推荐终点地：true-是，false-否
    var endRecommend = false

    //经度
    var startLon = ""

    //纬度
    var startLat = ""

    //长地址
    var startLongAddr = ""

    //短地址
    var startShortAddr = ""

    //城市码
    var startCityCode = ""

    //城市名
    var startCityName = ""

    //AdCode
    var startAdCode = ""

    //POIID
    var startPoiId = ""

    //POI类型
    var startPoiType = ""

    //街道信息
    var startStreetInfo = ""

    //经度
    var endLon = ""

    //纬度
    var endLat = ""

    //长地址
    var endLongAddr = ""

    //短地址
    var endShortAddr = ""

    //城市码
    var endCityCode = ""

    //城市名
    var endCityName = ""

    //AdCode
    var endAdCode = ""

    //POIID
    var endPoiId = ""

    //POI类型
    var endPoiType = ""

    //街道信息
    var endStreetInfo = ""

    var adSource = ""

    //fusion ab type
    var fusionAbType = 0

    //fusion type
    var fusionType = 0

    //business type
    var businessType = 2
}
