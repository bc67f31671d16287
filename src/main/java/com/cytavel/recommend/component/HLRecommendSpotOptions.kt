package com.cytavel.recommend.component

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.pickupspot.AreaStyle

/**
 * How the app's own recommend-spot manager draws spots and business areas: the spot label's
 * colour and size, the breathe rings' colour, the dot (radius or custom icon), the pulse and
 * breathe radii, and the area polygon style and visibility. Setters chain, as the SDK's options do.
 */
class HLRecommendSpotOptions {
    var textColor: Int = -0x44a400
        private set
    /** The breathe ring colour (the dot is filled with it too when no icon is set). */
    var strokeColor: Int = -0xc29101
        private set
    var textSize: Float = 12f
        private set
    var iconRadius: Int = 6
        private set
    var customIcon: BitmapDescriptor? = null
        private set
    var centerMaxRadius: Int = 20
        private set
    var breatheMaxRadius: Int = 40
        private set
    var areaStyle: AreaStyle? = null
        private set
    var areaVisible: Boolean = false
        private set

    fun textColor(color: Int) = apply { textColor = color }

    fun textSize(size: Float) = apply { textSize = size }

    fun breatheCircleColor(color: Int) = apply { strokeColor = color }

    fun dotIcon(icon: BitmapDescriptor?) = apply { customIcon = icon }

    fun areaVisible(visible: Boolean) = apply { areaVisible = visible }

    fun areaStyle(style: AreaStyle?) = apply { areaStyle = style }
}
