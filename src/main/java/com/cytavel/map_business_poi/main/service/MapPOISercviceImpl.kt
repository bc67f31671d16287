/*
 * Adapts IMapPOIService to one POIMainMapFragment. Each call is forwarded to that fragment, with
 * raw coordinates and POIEntity values converted into the vehicle map types it takes.
 */
package com.cytavel.map_business_poi.main.service

import androidx.fragment.app.Fragment
import com.cytavel.map_business_poi.main.POIMainMapFragment
import com.cytavel.mapservice.model.POIEntity
import com.cytavel.mapservice.services.IMapPOIService
import com.cytavel.mapservice.services.POIMapListener
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

class MapPOISercviceImpl : IMapPOIService {

    /**
     * Created along with the service and never replaced, so getFragment and every forwarded call
     * reach the same instance.
     */
    private val poiMainMapFragment = POIMainMapFragment()

    override fun getFragment(): Fragment {
        return poiMainMapFragment
    }

    override fun stopGeocode() {
        poiMainMapFragment.stopGeocode()
    }

    override fun startGeocode() {
        poiMainMapFragment.startGeocode()
    }

    override fun moveToLocation(lat: Double, lng: Double) {
        // The arguments go to VehicleLatLng in lat, lng order.
        poiMainMapFragment.moveToLocation(VehicleLatLng(lat, lng))
    }

    override fun setPoiListener(listener: POIMapListener) {
        poiMainMapFragment.setPoiListener(listener)
    }

    override fun setBubbleText(title: String, distance: String?) {
        poiMainMapFragment.setBubbleText(title, distance)
    }

    override fun setArrowVisible(visible: Boolean) {
        poiMainMapFragment.setArrowVisible(visible)
    }

    override fun showPoi(poiEntity: POIEntity) {
        // The entity is converted with toVehiclePoi on every call, and the converted value is not
        // stored.
        poiMainMapFragment.showPoi(poiEntity.toVehiclePoi())
    }

    override fun moveTo(poiEntity: POIEntity, isFlyingTo: Boolean) {
        poiMainMapFragment.moveTo(poiEntity.toVehiclePoi(), isFlyingTo)
    }
}
