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

    private var vehicleMap: IVehicleMap? = null
    private var geocode: IVehicleGeocode? = null

    private var markerFactory: IMarkerFactory? = null
    private var route: IVehicleRoute? = null
    /**
     * The cast needs getVehicleMap() to return a VehicleMapGD, which it builds directly only when
     * mapType is MAP_TYPE_NEW. Kotlin's default lazy is synchronized, so the factory is created
     * once per delegate.
     */
    private val polygonFactory: Lazy<PolygonFactoryGD> = lazy {
        PolygonFactoryGD(getVehicleMap() as VehicleMapGD)
    }
    private val followManager: Lazy<VehicleMapLocationFollowManagerGD> = lazy {
        VehicleMapLocationFollowManagerGD(
            this, lifecycleOwner
        )
    }

    init {
        // LiveData postValue hands the value to the main thread, so it does not matter which
        // thread runs this load callback.
        map.addOnMapLoadedListener {
            onMapLoaded(this)
        }
    }

    private fun onMapLoaded(delegate: MapDelegateGD) {
        delegate.getVehicleMap().movingLiveData.postValue(true)
    }

    /**
     * These lifecycle callbacks do nothing because this delegate holds only the AMap, not a view
     * to forward them to.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

    }

    override val lazyMarkerFactory: IMarkerFactory
        get() {
            if(markerFactory == null) {
                // This wraps its own VehicleMapGD over the same map, not the instance cached by
                // getVehicleMap, and it uses that type whatever mapType is.
                markerFactory = MarkerFactoryGD(VehicleMapGD(map), context)
            }
            return markerFactory!!
        }

    override fun onStart() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onSaveInstanceState(outState: Bundle) {

    }



    override fun getVehicleMap(): IVehicleMap {
        if(vehicleMap == null){
            // The map is built on the first call and reused afterwards. MAP_TYPE_NEW gives
            // VehicleMapGD, and any other value gives VehicleMapGDOld.
            vehicleMap = if(mapType == MAP_TYPE_NEW){
                VehicleMapGD(map)
            }else{
                VehicleMapGDOld(map)
            }
        }
        return vehicleMap!!
    }

    override fun getGeocode(): IVehicleGeocode {
        if(geocode == null) {
            // This is built once and needs getVehicleMap() to be a VehicleMapGD, as the polygon
            // factory does.
            geocode = VehicleGeocodeGD(
                lifecycleOwner,
                getVehicleMap() as VehicleMapGD, mapBusiness
            )
        }
        return geocode!!
    }

    override fun getRoute(): IVehicleRoute {
        if(route == null) {
            route = VehicleRouteGD(getVehicleMap() as VehicleMapGD)
        }
        return route!!
    }

    override fun getPolygonFactory(): IPolygonFactory =  polygonFactory.value

    override fun getLocationFollowManager(): IVehicleMapLocationFollowManager =  followManager.value

    companion object{
        const val MAP_TYPE_NEW = 1
    }
}
