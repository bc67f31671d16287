package com.cytavel.map.navigator.model

/**
 * Where the car is while navigating: position, speed (km/h), fix time and its place on the route.
 */
class HLNaviCarLocation {
    var lat: Double = 0.0
    var lng: Double = 0.0
    var speed: Float = 0f
    var bearing: Float = 0f
    var time: Long = 0
    var locationType: Int = 0
    var curStepIndex: Int = 0
    var curLinkIndex: Int = 0
    var curPointIndex: Int = 0
}
