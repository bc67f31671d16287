package com.cytavel.middle.poi_bundle.searchaddress.model

object SearchConstants {
    /** Metres within which the map centre snaps to a recommended pick-up spot. */
    const val RECOMMAND_ADDR_ATTACH_DISTANCE = 30
}
