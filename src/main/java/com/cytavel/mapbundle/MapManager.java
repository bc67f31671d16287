/*
 * Sets up one AMap instance: it disables zoom controls and rotation, applies a custom style and a
 * my-location style, and registers itself for camera, load, touch and drag events. It also acts as
 * the map's location source. Camera events go to an optional app listener, with the last finished
 * position stored for replay. activate() and deactivate() connect the map's location layer to the
 * shared LocationManager under the tag "mapmanager". release() detaches the listeners, stops
 * location updates and blocks further setup.
 */
package com.cytavel.mapbundle;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.cytavel.majia.R;
import com.cytavel.mapbundle.util.UiUtils;

public class MapManager implements AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, LocationSource, AMap.OnMarkerDragListener, AMap.OnMapTouchListener {

    private static final String TAG = "MapManager";

    private AMap map;
    /**
     * Last non-null camera position from onCameraChangeFinish(), replayed by replayCameraFinish()
     * and cleared on release.
     */
    private CameraPosition lastCameraPosition;
    // qualified because AMap.OnCameraChangeListener is inherited under the same simple name
    private com.cytavel.mapbundle.OnCameraChangeListener cameraChangeListener;
    private LocationSource.OnLocationChangedListener locationListener;
    /**
     * Once true, initMap() and setOnCameraChangeListener() no longer register anything with the
     * map.
     */
    private boolean released;

    private Context context;
    private MyLocationStyle locationStyle;

    /**
     * When true, onMapLoaded() leaves the camera where it is instead of moving it to the user's
     * location.
     */
    private boolean skipInitialCenter;

    public MapManager(Context context, AMap map) {
        this.context = context;
        this.map = map;
        initMap();
    }

    public MapManager(Context context, AMap map, boolean skipInitialCenter) {
        this.context = context;
        this.map = map;
        this.skipInitialCenter = skipInitialCenter;
        initMap();
    }

    /**
     * Does nothing without a map or after release(). The custom style is applied only when
     * MapConfigManager holds a config with a non-empty city name, which serves as the style id.
     */
    private void initMap() {
        if (map == null) {
            return;
        }
        if (released) {
            return;
        }
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.setLocationSource(this);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMyLocationEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setOnMapLoadedListener(this);
        map.setOnMapTouchListener(this);
        map.setOnCameraChangeListener(this);
        map.setOnMarkerDragListener(this);
        if(MapConfigManager.getInstance().getMapConfig() != null && !TextUtils.isEmpty(MapConfigManager.getInstance().getMapConfig().getCityName())){
            map.setCustomMapStyle(new CustomMapStyleOptions()
                    .setStyleId(MapConfigManager.getInstance().getMapConfig().getCityName())
                    .setEnable(true));
        }
        initLocationStyle();
    }

    private void initLocationStyle() {
        // Centres the icon on the fix (anchor 0.5, 0.5) and draws the accuracy circle in
        // translucent blue, with stroke alpha 15/255 and fill alpha 30/255.
        locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.cur_position));
        locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        locationStyle.anchor(0.5f, 0.5f);
        locationStyle.strokeColor(Color.argb(15, 11, 130, 241));
        locationStyle.radiusFillColor(Color.argb(30, 68, 165, 255));
        locationStyle.strokeWidth(0.5F);
        if(map != null) {
            map.setMyLocationStyle(locationStyle);
            map.setMyLocationEnabled(true);
        }
    }

    public AMap getMap() {
        return map;
    }

    public void setLocationIcon(int resId) {
        // Without a style, initMap() is tried again; it builds one only while a map is set and
        // release() has not run.
        if (locationStyle != null) {
            locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(resId));
        } else {
            initMap();
        }
        if (map != null) {
            map.setMyLocationStyle(locationStyle);
        }
    }

    public void setOnCameraChangeListener(com.cytavel.mapbundle.OnCameraChangeListener listener) {
        // The listener is stored even after release, but this manager is then not registered again
        // for camera events.
        this.cameraChangeListener = listener;
        if (map != null) {
            if (!released) {
                map.setOnCameraChangeListener(this);
            }
        }
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(map, cameraPosition);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            return;
        }
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(map, cameraPosition);
        }
        lastCameraPosition = cameraPosition;
    }


    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }


    @Override
    public void onTouch(MotionEvent event) {
        // Only the initial touch-down is forwarded, and only when UiUtils allows it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (UiUtils.shouldHandleTouch()) {
                MapHelper.onMapTouchDown(map);
            }
        }
    }

    @Override
    public void onMapLoaded() {
        if (skipInitialCenter) {
            return;
        }
        moveToCurrentLocation();
    }

    public void moveToCurrentLocation(){
        // With a known fix the camera moves right away. Otherwise a one-shot listener waits for
        // the next fix, unregisters itself, then moves the camera.
        if(LocationManager.getInstance().getCurrentAMapLocation()!=null){
            MapHelper.moveCamera(LocationManager.getInstance().getCurrentAMapLocation().getLatitude(),
                    LocationManager.getInstance().getCurrentAMapLocation().getLongitude(),
                    map);
        } else {
            LocationManager.getInstance().addLocationChangedListener(new OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    LocationManager.getInstance().removeLocationChangedListener(this);
                    MapHelper.moveCamera(location.getLatitude(),location.getLongitude(),map);
                }
            });
        }
    }

    /**
     * Sends the stored position back through onCameraChangeFinish(), for example so a listener set
     * later sees the current camera.
     */
    public void replayCameraFinish() {
        if (lastCameraPosition != null) {
            onCameraChangeFinish(lastCameraPosition);
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        if (locationListener != null){
            LocationManager.getInstance().removeLocationChangedListener(locationListener);
            locationListener = null;
        }

        locationListener = listener;
        LocationManager.getInstance().addLocationChangedListener(locationListener);
        LocationManager.getInstance().startLocation(context,"mapmanager");
    }

    @Override
    public void deactivate() {
        if (locationListener != null){
            LocationManager.getInstance().removeLocationChangedListener(locationListener);
            locationListener = null;
        }
        LocationManager.getInstance().stopLocation("mapmanager");
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void release() {
        // Set first, so any later initMap() or setOnCameraChangeListener() call does not
        // re-register this manager.
        released = true;
        if (map != null) {
            map.setOnCameraChangeListener(null);
            map.setOnMapLoadedListener(null);
            map.setLocationSource(null);
            map.setOnMapTouchListener(null);
            map = null;
        }
        // Location is stopped here only while a location listener is active; otherwise
        // deactivate() has already stopped it or it was never started.
        if (locationListener != null){
            LocationManager.getInstance().removeLocationChangedListener(locationListener);
            LocationManager.getInstance().stopLocation("mapmanager");
        }
        cameraChangeListener = null;
        locationListener = null;
        lastCameraPosition = null;
        context = null;
    }

    public CameraPosition getCameraPosition() {
        // Null after release() or when built without a map.
        return map != null ? map.getCameraPosition() : null;
    }

}
