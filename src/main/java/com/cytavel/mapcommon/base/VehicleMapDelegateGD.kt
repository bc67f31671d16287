package com.cytavel.mapcommon.base

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.amap.api.maps.TextureMapView
import com.cytavel.mapcommon.ui.marker.MarkerFactoryGD
import com.cytavel.mapcommon.ui.polygon.PolygonFactoryGD
import com.cytavel.vehiclemap.base.IVehicleMapDelegate
import com.cytavel.vehiclemap.component.follow.IVehicleMapLocationFollowManager
import com.cytavel.vehiclemap.component.follow.VehicleMapLocationFollowManagerGD
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.map.VehicleMapGDOld
import com.cytavel.vehiclemap.component.marker.IMarkerFactory
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode
import com.cytavel.vehiclemap.component.poi.VehicleGeocodeGD
import com.cytavel.vehiclemap.component.polygon.IPolygonFactory
import com.cytavel.vehiclemap.component.route.IVehicleRoute
import com.cytavel.vehiclemap.component.route.VehicleRouteGD

/**
 * @param lifecycleOwner 地图容器所在的页面的生命周期
 * @param mapView MapView对象
 */
open class VehicleMapDelegateGD(
    private val lifecycleOwner: LifecycleOwner,
    var mapView: TextureMapView,
    private val mapType:Int = MAP_TYPE_NEW,
    private val mapBusiness:Int = -1
) : IVehicleMapDelegate{

    private var vehicleMap: IVehicleMap? = null
    private var geocode: IVehicleGeocode? = null
    private var markerFactory: IMarkerFactory? = null
    private var route: IVehicleRoute? = null
    private val polygonFactory: Lazy<PolygonFactoryGD> = lazy {
        PolygonFactoryGD(getVehicleMap() as VehicleMapGD)
    }
    private val followManager: Lazy<VehicleMapLocationFollowManagerGD> = lazy {
        VehicleMapLocationFollowManagerGD(
            this, lifecycleOwner
        )
    }

    init {
        // When mapView.map is null, no load listener is registered, so movingLiveData never
        // receives true from this delegate.
        mapView.map?.addOnMapLoadedListener {
            onMapLoaded(this)
        }
    }

    private fun onMapLoaded(delegate: VehicleMapDelegateGD) {
        delegate.getVehicleMap().movingLiveData.postValue(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view gets its onCreate, with the saved state, before tracking starts on the map
        // wrapper.
        mapView.onCreate(savedInstanceState)
        getVehicleMap().startTracking()
    }

    override val lazyMarkerFactory: IMarkerFactory
        get() {
            if(markerFactory == null) {
                // This builds a separate VehicleMapGD over mapView.map rather than reusing
                // getVehicleMap(), whatever mapType is.
                markerFactory = MarkerFactoryGD(VehicleMapGD(mapView.map), mapView.context)
            }
            return markerFactory!!
        }

    // Tears down the map view and releases the geocoder.
    override fun onStart() {
        mapView.onDestroy()
        geocode?.pauseRecommend()
        geocode = null
    }

    override fun onResume() {
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
    }

    // Forwards the low-memory signal to the map view.
    override fun onStop() {
        mapView.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mapView.onSaveInstanceState(outState)
    }

    override fun getVehicleMap(): IVehicleMap {
        if(vehicleMap == null){
            // The wrapper is cached on the first call. Any mapType other than MAP_TYPE_NEW, not
            // just MAP_TYPE_OLD, selects VehicleMapGDOld.
            vehicleMap = if(mapType == MAP_TYPE_NEW){
                VehicleMapGD(mapView.map)
            }else{
                VehicleMapGDOld(mapView.map)
            }
        }
        return vehicleMap!!
    }

    override fun getGeocode(): IVehicleGeocode {
        // Because onStart clears geocode, the next call after it builds a new VehicleGeocodeGD.
        if(geocode == null) {
            geocode = VehicleGeocodeGD(lifecycleOwner, getVehicleMap() as VehicleMapGD,mapBusiness)
        }
        return geocode!!
    }

    override fun getRoute(): IVehicleRoute {
        if(route == null) {
            route = VehicleRouteGD(getVehicleMap() as VehicleMapGD)
        }
        return route!!
    }

    override fun getPolygonFactory(): IPolygonFactory = polygonFactory.value

    override fun getLocationFollowManager(): IVehicleMapLocationFollowManager = followManager.value

    companion object{
        const val VEHICLE_MAP_TYPE_KEY = "vehicle_map_type"
        /**
         * Only MAP_TYPE_NEW is tested in getVehicleMap. Every other value takes the old-map
         * branch.
         */
        const val MAP_TYPE_OLD = 0
        const val MAP_TYPE_NEW = 1
        const val MAP_BUSINESS_KEY = "key_map_business"
    }
}
