/*
 * Provides the same component hub as MapDelegateGD, but this class owns a TextureMapView. It
 * forwards each lifecycle callback to that view and takes the AMap from mapView.map whenever a
 * component is built. onCreate must run first: it creates the view and then starts tracking on
 * vehicleMap, which builds the wrapper. onDestroy tears the view down and drops the geocoder, so a
 * later read of geocode builds a fresh one. The companion holds the map-type constants and two
 * string keys.
 */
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

    private var vehicleMapCache: IVehicleMap? = null
    private var geocodeCache: IVehicleGeocode? = null
    private var markerFactoryCache: IMarkerFactory? = null
    private var routeCache: IVehicleRoute? = null
    private val polygonFactoryLazy: Lazy<PolygonFactoryGD> = lazy {
        PolygonFactoryGD(vehicleMap as VehicleMapGD)
    }
    private val followManager: Lazy<VehicleMapLocationFollowManagerGD> = lazy {
        VehicleMapLocationFollowManagerGD(
            this, lifecycleOwner
        )
    }

    init {
        // If mapView.map is null at construction, no listener is registered and onMapLoaded never
        // posts.
        mapView.map?.addOnMapLoadedListener {
            onMapLoaded(this)
        }
    }

    private fun onMapLoaded(delegate: VehicleMapDelegateGD) {
        delegate.vehicleMap.getMovingLiveData().postValue(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mapView.onCreate(savedInstanceState)
        // Runs after mapView.onCreate, so the wrapper starts tracking over a created view.
        vehicleMap.startTracking()
    }

    open val lazyMarkerFactory: IMarkerFactory
        get() {
            if(markerFactoryCache == null) {
                // This builds a separate VehicleMapGD over mapView.map rather than reusing
                // vehicleMap, whatever mapType is.
                markerFactoryCache = MarkerFactoryGD(VehicleMapGD(mapView.map), mapView.context)
            }
            return markerFactoryCache!!
        }

    // Tears down the map view and releases the geocoder.
    override fun onDestroy() {
        mapView.onDestroy()
        // Only the geocoder cache is cleared; the map wrapper, route, marker and polygon factories
        // and follow manager stay cached.
        geocodeCache?.pauseRecommend()
        geocodeCache = null
    }

    override fun onResume() {
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
    }

    // Forwards the low-memory signal to the map view.
    override fun onLowMemory() {
        mapView.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mapView.onSaveInstanceState(outState)
    }

    override val markerFactory: IMarkerFactory
        get() = lazyMarkerFactory

    override val vehicleMap: IVehicleMap get() {
        if(vehicleMapCache == null){
            // With MAP_TYPE_NEW (1) this builds VehicleMapGD; with MAP_TYPE_OLD (0) or any other
            // value it builds VehicleMapGDOld.
            vehicleMapCache = if(mapType == MAP_TYPE_NEW){
                VehicleMapGD(mapView.map)
            }else{
                VehicleMapGDOld(mapView.map)
            }
        }
        return vehicleMapCache!!
    }

    override val geocode: IVehicleGeocode get() {
        if(geocodeCache == null) {
            // The cast holds only when mapType is MAP_TYPE_NEW; the route and polygon factory rely
            // on the same cast.
            geocodeCache = VehicleGeocodeGD(lifecycleOwner, vehicleMap as VehicleMapGD,mapBusiness)
        }
        return geocodeCache!!
    }

    override val route: IVehicleRoute get() {
        if(routeCache == null) {
            routeCache = VehicleRouteGD(vehicleMap as VehicleMapGD)
        }
        return routeCache!!
    }

    override val polygonFactory: IPolygonFactory get() = polygonFactoryLazy.value

    override val locationFollowManager: IVehicleMapLocationFollowManager get() = followManager.value

    companion object{
        const val VEHICLE_MAP_TYPE_KEY = "vehicle_map_type"
        /**
         * MAP_TYPE_NEW matches MapDelegateGD.MAP_TYPE_NEW; the wrapper choice tests only for
         * equality with it.
         */
        const val MAP_TYPE_OLD = 0
        const val MAP_TYPE_NEW = 1
        const val MAP_BUSINESS_KEY = "key_map_business"
    }
}
