/*
 * Receives POI clicks, possibly with a null entity, and camera move start and end events.
 */
package com.cytavel.mapservice.services

import com.cytavel.mapservice.model.POIEntity

interface POIMapListener {
    fun onPoiClick(poiEntity: POIEntity?)
    fun onCameraMoveStart()
    fun onCameraMoveEnd()
}
