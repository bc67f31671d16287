package com.cytavel.mapcommon.ui.marker

/** Station bubble over the start of a leg; a cross-city leg shows the district. */
class VStationStartBubbleBuilder : VehicleStationBubbleBuilder() {
    init {
        setMarkerScale(3f)
    }
}

/** Station bubble over the end of a leg, drawn above the start bubble. */
class VStationEndBubbleBuilder : VehicleStationBubbleBuilder() {
    init {
        setMarkerScale(4f)
    }
}
