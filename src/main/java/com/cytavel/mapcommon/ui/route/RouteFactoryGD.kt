/*
 * Turns an integer style code into a VehicleRouteOptions for drawing a route line on an AMap map.
 * Each branch loads drawable textures through BitmapDescriptorFactory and passes either one
 * texture with an empty list, or null with an ordered list of textures. It also passes a width and
 * a fixed -7F. Most branches read the shared, mutable lineWidth, so a change to it affects every
 * later call for those styles. A few branches use a fixed width instead.
 */
package com.cytavel.mapcommon.ui.route

import com.amap.api.maps.model.BitmapDescriptorFactory
import com.cytavel.majia.R
import com.cytavel.vehiclemap.component.route.VehicleRouteOptions

object RouteFactoryGD {
    /**
     * The codes are plain Ints with no range check. STYLE_BASIC has no branch of its own and, like
     * any code outside 1..14, gets the else result.
     */
    const val STYLE_BASIC = 1
    const val STYLE_TWO = 2
    const val STYLE_THREE = 3
    const val STYLE_FOUR = 4
    const val STYLE_FIVE = 5
    const val STYLE_SIX = 6
    const val STYLE_SEVEN = 7
    const val STYLE_EIGHT = 8
    const val STYLE_NINE = 9
    const val STYLE_TEN = 10
    const val STYLE_ELEVEN = 11
    const val STYLE_TWELVE = 12
    const val STYLE_THIRTEEN = 13
    const val STYLE_FOURTEEN = 14

    /**
     * This is read at call time, not captured. Setting it to 60F makes later
     * STYLE_TWO/THREE/TEN–FOURTEEN and default results 60F wide, while the 32f and 42f styles are
     * unaffected.
     */
    var lineWidth = 96F

    /**
     * New BitmapDescriptor objects are created from resources on every call, so callers get fresh
     * options each time rather than a cached instance.
     */
    fun createRouteOptions(style: Int): VehicleRouteOptions {
        return when (style) {
            // Uses the same single texture and width as the else branch.
            STYLE_THREE -> VehicleRouteOptions(
                BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_2), mutableListOf(), lineWidth, -7F
            )
            // These two codes share one walk texture and a fixed 32f width that ignores lineWidth.
            STYLE_SEVEN, STYLE_NINE-> VehicleRouteOptions(
                BitmapDescriptorFactory.fromResource(R.drawable.map_route_walk),
                mutableListOf(),
                32f,
                -7F,
            )

            // These use a fixed 42f width, so changing lineWidth does not widen them.
            STYLE_FOUR, STYLE_SIX -> {
                VehicleRouteOptions(
                    BitmapDescriptorFactory.fromResource(R.drawable.map_route_default_hitch),
                    mutableListOf(),
                    42f,
                    -7F,
                )
            }
            // This is the same layout as STYLE_FOUR/SIX (fixed 42f) but with a different texture.
            STYLE_FIVE, STYLE_EIGHT -> {
                VehicleRouteOptions(
                    BitmapDescriptorFactory.fromResource(R.drawable.map_route_blue),
                    mutableListOf(),
                    42f,
                    -7F,
                )
            }

            // The single texture is null, so only the two-element list carries the textures, in
            // the order given.
            STYLE_TEN -> {
                VehicleRouteOptions(
                    null,
                    listOf(
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_2),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_7),
                    ),
                    lineWidth,
                    -7F
                )
            }

            // This list has five textures, ending with route_7 rather than repeating the first.
            STYLE_ELEVEN -> {
                VehicleRouteOptions(
                    null,
                    listOf(
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_2),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_3),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_4),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_5),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_7),
                    ),
                    lineWidth,
                    -7F
                )
            }

            // Its texture list is identical in content and order to STYLE_TWO's.
            STYLE_TWELVE -> {
                VehicleRouteOptions(
                    null,
                    listOf(
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_2),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_3),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_4),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_5),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_2),
                    ),
                    lineWidth,
                    -7F
                )
            }

            // The sequence starts and ends with route_7, with route_8 to route_10 in between.
            STYLE_THIRTEEN -> {
                VehicleRouteOptions(
                    null,
                    listOf(
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_7),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_8),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_9),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_10),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_7),
                    ),
                    lineWidth,
                    -7F
                )
            }

            // This is a single texture (route_6) with an empty list, at the shared lineWidth.
            STYLE_FOURTEEN -> {
                VehicleRouteOptions(
                    BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_6),
                    mutableListOf(),
                    lineWidth,
                    -7F,
                )
            }

            // It builds the same five-texture list as STYLE_TWELVE, with route_2 first and last.
            STYLE_TWO -> {
                VehicleRouteOptions(
                    null,
                    listOf(
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_2),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_3),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_4),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_5),
                        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_2),
                    ),
                    lineWidth,
                    -7F
                )
            }
            else -> {
                // This is the fallback for STYLE_BASIC, 0, negatives and any unknown code: route_2
                // as the single texture at lineWidth.
                VehicleRouteOptions(
                    BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_route_2),
                    mutableListOf(),
                    lineWidth,
                    -7F
                )
            }
        }
    }
}
