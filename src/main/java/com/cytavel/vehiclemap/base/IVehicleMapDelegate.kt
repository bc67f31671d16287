/*
 * Gathers the map's feature components behind one object that also takes fragment lifecycle calls.
 * A host fragment can forward its callbacks and reach markers, polygons, routes, geocoding and
 * location following through this single delegate. Every component is a read-only property, so
 * callers cannot replace it through this interface.
 */
package com.cytavel.vehiclemap.base

import com.cytavel.vehiclemap.base.lifecycle.IFragmentLifeCycle
import com.cytavel.vehiclemap.component.follow.IVehicleMapLocationFollowManager
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.marker.IMarkerFactory
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode
import com.cytavel.vehiclemap.component.polygon.IPolygonFactory
import com.cytavel.vehiclemap.component.route.IVehicleRoute

interface IVehicleMapDelegate : IFragmentLifeCycle {

    /**
     * Marker 工厂类
     */
    val markerFactory: IMarkerFactory

    /**
     * 地图控制器
     */
    val vehicleMap: IVehicleMap

    /**
     * 获取POI类
     */
    val geocode: IVehicleGeocode

    /**
     * 获取路线类
     */
    val route: IVehicleRoute

    /**
     * 获取多边形工厂
     */
    val polygonFactory: IPolygonFactory

    /**
     * 定位跟随模块的管理
     */
    val locationFollowManager: IVehicleMapLocationFollowManager
}
