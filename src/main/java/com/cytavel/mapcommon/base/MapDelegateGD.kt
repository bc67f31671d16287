/*
 * Hands out the map components of the IVehicleMapDelegate interface for an AMap the caller already
 * holds. These components are the map wrapper, marker factory, geocoder, route, polygon factory
 * and location-follow manager, and each is built on first read and then reused. vehicleMap is the
 * hub: the geocoder, route and polygon factory are built over it, while the marker factory wraps
 * the AMap itself. The lifecycle callbacks are empty, so this class forwards no lifecycle events
 * to any map view. A map-loaded listener registered at construction posts true to the wrapper's
 * moving live data.
 */
package com.cytavel.mapcommon.base

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.amap.api.maps.AMap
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
 * @param map MapView中的map对象, MapView.getMap()或者TextureMapView.getMap()
 */
open class MapDelegateGD(
    private val lifecycleOwner: LifecycleOwner,
    var map: AMap,
    private val mapType:Int = MAP_TYPE_NEW,
    private val mapBusiness: Int = -1,
    private val context: Context
) : IVehicleMapDelegate{

    /**
     * These caches stay null until the matching getter is first read, and are then kept for the
     * delegate's lifetime; unlike the lazy fields below, the getters take no lock.
     */
    private var vehicleMapCache: IVehicleMap? = null
    private var geocodeCache: IVehicleGeocode? = null

    private var markerFactoryCache: IMarkerFactory? = null
    private var routeCache: IVehicleRoute? = null
    /**
     * The cast needs vehicleMap to be a VehicleMapGD, which it builds directly only when
     * mapType is MAP_TYPE_NEW. Kotlin's default lazy is synchronized, so the factory is created
     * once per delegate.
     */
    private val polygonFactoryLazy: Lazy<PolygonFactoryGD> = lazy {
        PolygonFactoryGD(vehicleMap as VehicleMapGD)
    }
    /**
     * Receives this delegate, so the manager can reach the other components through it; it is
     * built on the first read of locationFollowManager.
     */
    private val followManager: Lazy<VehicleMapLocationFollowManagerGD> = lazy {
        VehicleMapLocationFollowManagerGD(
            this, lifecycleOwner
        )
    }

    init {
        // The listener holds this delegate, and onMapLoaded reads vehicleMap, so the wrapper is
        // created here if nothing read it earlier.
        map.addOnMapLoadedListener {
            onMapLoaded(this)
        }
    }

    private fun onMapLoaded(delegate: MapDelegateGD) {
        // postValue passes the value to the main thread, so this works whichever thread the map
        // SDK calls the listener on.
        delegate.vehicleMap.getMovingLiveData().postValue(true)
    }

    /**
     * All lifecycle overrides in this class are empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

    }

    /**
     * Open so a subclass can supply its own factory; markerFactory always returns whatever this
     * getter gives.
     */
    open val lazyMarkerFactory: IMarkerFactory
        get() {
            if(markerFactoryCache == null) {
                // Builds its own VehicleMapGD over map instead of reusing vehicleMap, so it does
                // not depend on mapType.
                markerFactoryCache = MarkerFactoryGD(VehicleMapGD(map), context)
            }
            return markerFactoryCache!!
        }

    override fun onDestroy() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onLowMemory() {

    }

    override fun onSaveInstanceState(outState: Bundle) {

    }



    override val markerFactory: IMarkerFactory
        get() = lazyMarkerFactory

    /**
     * Picks the wrapper by mapType: MAP_TYPE_NEW (1) gives VehicleMapGD, and any other value, such
     * as the default-free 0 or -1, gives VehicleMapGDOld.
     */
    override val vehicleMap: IVehicleMap get() {
        if(vehicleMapCache == null){
            vehicleMapCache = if(mapType == MAP_TYPE_NEW){
                VehicleMapGD(map)
            }else{
                VehicleMapGDOld(map)
            }
        }
        return vehicleMapCache!!
    }

    override val geocode: IVehicleGeocode get() {
        if(geocodeCache == null) {
            // This is built once and needs vehicleMap to be a VehicleMapGD, as the polygon
            // factory does.
            geocodeCache = VehicleGeocodeGD(
                lifecycleOwner,
                vehicleMap as VehicleMapGD, mapBusiness
            )
        }
        return geocodeCache!!
    }

    override val route: IVehicleRoute get() {
        if(routeCache == null) {
            // Like geocode, this needs mapType to be MAP_TYPE_NEW; otherwise the cast throws
            // ClassCastException on first read.
            routeCache = VehicleRouteGD(vehicleMap as VehicleMapGD)
        }
        return routeCache!!
    }

    override val polygonFactory: IPolygonFactory get() = polygonFactoryLazy.value

    override val locationFollowManager: IVehicleMapLocationFollowManager get() = followManager.value

    companion object{
        /**
         * The only type constant here; every other mapType value selects the old wrapper.
         */
        const val MAP_TYPE_NEW = 1
    }
}
