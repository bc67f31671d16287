/*
 * Names the string keys of the grey configuration values and gives each one a default string.
 * GalileoUtils.loadGreyValue reads defaults by key. Every value is text, even numbers, booleans
 * and lists, so callers must convert it themselves.
 */
package com.cytavel.recommend.galileo

object GalileoGreyKey {

    const val adsorbLengthKey = "ph.map.recommend.adsorb.length"
    const val planGaodeKey  = "taxi.path.plan.gaode"
    const val passengerMapSctxKey = "taxi.passenger.map.sctx"
    const val passengerSctxKey = "taxi.passenger.sctx"
    const val selfDefinedRecommendSpotKey = "map.selfdefined.recommendspot"
    const val recommendStationKey = "map.recommend.station.android"
    const val homepageCityKey = "ph.map.app.homepage.city"
    const val locatingTrackingKey = "map.app.locatingandtracking"

    /**
     * Holds all eight keys, in a different order from defaults. Each key here has exactly one
     * entry in defaults.
     */
    val keys = arrayOf(
        adsorbLengthKey,
        planGaodeKey , passengerMapSctxKey,
        passengerSctxKey, selfDefinedRecommendSpotKey,
        homepageCityKey,recommendStationKey,
        locatingTrackingKey
    )

    /**
     * If mapOf is given the same key twice, only the later pair is kept. passengerMapSctxKey holds
     * four comma-separated numbers as one string.
     */
    val defaults: Map<String,String> = mapOf(
        Pair(adsorbLengthKey, "100"),
        Pair(planGaodeKey , "true"),
        Pair(passengerMapSctxKey , "1.0,1.0,1.0,1.0"),
        Pair(passengerSctxKey , "true"),
        Pair(selfDefinedRecommendSpotKey , "true"),
        Pair(recommendStationKey , "true"),
        Pair(homepageCityKey , "false"),
        Pair(locatingTrackingKey , "true")
    )

}
