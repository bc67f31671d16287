package com.cytavel.middle.poi_bundle.utils

import com.amap.api.services.geocoder.RegeocodeAddress
import com.cytavel.middle.poi_bundle.PoiReGeoAddress

/** What a picked map point is: 1 a recommended pick-up spot, 2 a POI, 3 a bare address. */
fun pointKindOfRecommend(recommend: Boolean, hasPoi: Boolean = true): Int = when {
    recommend -> 1
    hasPoi -> 2
    else -> 3
}

fun PoiReGeoAddress.createHLPointKindLoc(recommend: Boolean) = pointKindOfRecommend(recommend, pois.isNotEmpty())

fun RegeocodeAddress.createPointKindLoc(recommend: Boolean) = pointKindOfRecommend(recommend, !pois.isNullOrEmpty())
