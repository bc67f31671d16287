/*
 * Holds the live polygons by key, and the linked map keeps their insertion order.
 */
package com.cytavel.mapeco.main

import com.cytavel.vehiclemap.component.polygon.IVehiclePolygon

val mPolygonMap : LinkedHashMap<String, IVehiclePolygon>by lazy { linkedMapOf<String, IVehiclePolygon>() }
