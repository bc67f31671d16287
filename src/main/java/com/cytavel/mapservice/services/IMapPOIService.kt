package com.cytavel.mapservice.services

import androidx.fragment.app.Fragment
import com.cytavel.mapservice.model.POIEntity

/**
 * One POI map: its fragment and the calls that drive it.
 */
interface IMapPOIService {
    fun getFragment(): Fragment
    fun stopGeocode()
    fun startGeocode()
    fun moveToLocation(lat: Double, lng: Double)
    fun setPoiListener(listener: POIMapListener)
    fun setBubbleText(title: String, distance: String?)
    fun setArrowVisible(visible: Boolean)
    fun showPoi(poiEntity: POIEntity)
    fun moveTo(poiEntity: POIEntity, isFlyingTo: Boolean)
}
