package com.cytavel.vehiclemap.component.sctx.enums

/** The kind of road link the car is on, as the navigation reports it (0..4). */
enum class HLLinkType { ORDINARY_ROAD, CHANNEL, TUNNEL, BRIDGE, VIADUCT, DEFAULT }

/** The road's class, as the navigation reports it (0..9). */
enum class HLRoadClass {
    HIGH_WAY, NATIONAL_WAY, PROVINCIAL_WAY, COUNTY_WAY, TOWN_WAY, COUNTY_AND_TOWN_WAY,
    EXPRESS_WAY, MAIN_WAY, MINOR_WAY, COMMON_WAY, DEFAULT
}
