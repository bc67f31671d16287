/*
 * Subclasses VehicleMapDelegateGD so the marker factory is assigned from outside instead of being
 * built; lazyMarkerFactory just returns it.
 */
package com.cytavel.mapcommon.base

import androidx.lifecycle.LifecycleOwner
import com.amap.api.maps.TextureMapView
import com.cytavel.vehiclemap.component.marker.IMarkerFactory

class VehicleMapDelegateGDVariant(
    lifecycleOwner: LifecycleOwner,
    mapView: TextureMapView,
    mapType: Int = VehicleMapDelegateGD.MAP_TYPE_NEW,
    mapBusiness: Int = -1
) : VehicleMapDelegateGD(lifecycleOwner, mapView, mapType, mapBusiness){


    /**
     * Must be assigned before first read, or Kotlin throws UninitializedPropertyAccessException.
     */
    override lateinit var markerFactory: IMarkerFactory

    override val lazyMarkerFactory: IMarkerFactory
        get() = markerFactory

}
