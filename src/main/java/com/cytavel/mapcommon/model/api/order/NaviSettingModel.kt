package com.cytavel.mapcommon.model.api.order

/**
 * The driver's navigation settings as the navigation setting page keeps them.
 */
class NaviSettingModel {
    /** 0 avoid congestion, 1 avoid tolls, 2 no highway, 3 highway first; empty is the default route. */
    var drivingStrategy: List<Int> = emptyList()

    /** 0 detailed, 1 concise, 2 mute. */
    var broadcastMode: Int = 0

    var autoZoomMap: Boolean = true

    /** 0 car up, 1 north up. */
    var trackingMode: Int = 0

    /** 0 auto, 1 day, 2 night. */
    var mapViewModeType: Int = 0
}
