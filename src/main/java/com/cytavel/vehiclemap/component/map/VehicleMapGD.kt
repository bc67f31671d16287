/*
 * Wraps an AMap behind IVehicleMap, turning its camera, touch, marker and my-location callbacks
 * into LiveData and exposing camera moves as plain calls. The init block registers listeners once;
 * touch handlers set the touched and multiTouch flags, which camera callbacks copy into each
 * emitted state. startTracking sets UI options, calls onResume to build the my-location style (a
 * style listener may replace it), applies the custom style and marks init done. onResume and
 * onPause switch location display and this object's location listener, and awaitLocation suspends
 * until a location comes from the map, the shared LocationManager or the next callback.
 */
package com.cytavel.vehiclemap.component.map

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MyLocationStyle
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.vehiclemap.component.config.MapStyleConfig
import com.cytavel.vehiclemap.component.config.getMapPoiStyleId
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.marker.OnMarkerClickListener
import com.cytavel.vehiclemap.util.getAppContext
import com.yanzhenjie.permission.AndPermission
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 *
 * <p>地图对象
 */
open class VehicleMapGD(private val map: AMap) : AMap.OnMyLocationChangeListener, IVehicleMap {


    /**
     * 是否触碰了地图
     */
    private var touched = false

    /**
     * 是否双指移动了地图
     */
    private var multiTouch = false

    /**
     * 地图摄像头位置
     */
    private var cameraPosition: CameraPosition? = null

    /**
     * 样式配置
     */
    private var styleConfig: MapStyleConfig? = null

    /**
     * 地图样式配置改变
     */
    private var styleConfigListener: OnMapStyleConfigListener? = null

    /**
     * 用户定位点数据
     */
    private val myLocationLiveData by lazy { MutableLiveData<VehicleLatLng>() }

    /** 地图中心位置移动状态数据
     * @param Boolean 当前地图是否在移动中
     * @param Boolean 是否触碰了地图
     * @param VehicleLatLng 中心位置经纬度
     */
    private val cameraStateLiveData = MutableLiveData<Triple<Boolean, Boolean, VehicleLatLng>>()

    /** 地图状态数据
     * @param Boolean 当前地图是否在滑动状态
     * @param Boolean 是否双指移动了地图
     * @param Boolean 是否触碰了地图
     */
    private val cameraDataLiveData = MutableLiveData<IVehicleMap.MapCameraData>()

    /**
     * 地图加载完成数据
     */
    private val mapLoadedLiveData by lazy { MutableLiveData<Boolean>() }

    /**
     * 地图初始化完成数据
     */
    private val mapInitLiveData by lazy { MutableLiveData<Boolean>() }

    /**
     * 地图覆盖物点击监听
     */
    private val markerListeners = hashMapOf<String, OnMarkerClickListener>()

    /**
     * 地图触摸事件数据
     */
    private val touchLiveData by lazy { MutableLiveData<MotionEvent>() }

    /**
     * 地图本地位置
     */
    private val mapLocationLiveData by lazy { MutableLiveData<Location>() }

    /**
     * 地图主线程handler
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The camera callbacks read touched and multiTouch as last set by the touch listeners, so each
     * emitted state reflects the most recent touch seen before that camera change.
     */
    init {
        this.map.run {
            setOnMarkerClickListener { onMarkerClick(it) }
            addOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                // A finished move emits moving=false with the final target to both streams; a null
                // position or a target that fromLatLng cannot convert emits nothing.
                override fun onCameraChangeFinish(position: CameraPosition?) {
                    position ?: return

                    val cameraLatLng = VehicleLatLng.fromLatLng(position.target) ?: return
                    getCenterStateLiveData().value = Triple(false, this@VehicleMapGD.touched, cameraLatLng)
                    getCameraDataLiveData().value =
                        IVehicleMap.MapCameraData(false, this@VehicleMapGD.multiTouch, this@VehicleMapGD.touched, cameraLatLng)
                }

                override fun onCameraChange(position: CameraPosition?) {
                    position ?: return

                    // During a two-finger move, a change whose target equals the stored one (for
                    // example a pinch zoom around an unchanged centre) emits moving=false with an
                    // empty VehicleLatLng and skips the centre-state stream; cameraPosition is not
                    // updated then.
                    if (this@VehicleMapGD.multiTouch) {
                        val target = this@VehicleMapGD.cameraPosition?.target
                        if (target != null && target == position.target) {
                            getCameraDataLiveData().value =
                                IVehicleMap.MapCameraData(false, this@VehicleMapGD.multiTouch, this@VehicleMapGD.touched, VehicleLatLng())
                            return
                        }
                    }
                    // Stored before conversion, so the next two-finger comparison uses this target
                    // even if fromLatLng returns null below.
                    this@VehicleMapGD.cameraPosition = position

                    val cameraLatLng = VehicleLatLng.fromLatLng(position.target) ?: return
                    getCenterStateLiveData().value = Triple(
                        true, this@VehicleMapGD.touched, cameraLatLng
                    )
                    getCameraDataLiveData().value =
                        IVehicleMap.MapCameraData(true, this@VehicleMapGD.multiTouch, this@VehicleMapGD.touched, cameraLatLng)
                }
            })
            // Two separate touch listeners: one keeps the gesture flags, the other republishes the
            // raw event.
            addOnMapTouchListener { onMapTouch(it) }
            addOnMapTouchListener { postTouchEvent(it) }
        }
    }

    /**
     * 获取我的位置数据
     */
    @JvmName("myLocationData")
    private fun getMyLocationLiveData() = myLocationLiveData

    /**
     * 地图加载完成
     */
    private fun getMapLoadedLazy() = mapLoadedLiveData

    /**
     * 地图初始化
     */
    private fun getMapInitLazy() = mapInitLiveData

    /**
     * 地图触碰
     */
    private fun getTouchLazy() = touchLiveData

    /**
     * 地图本地定位位置
     */
    private fun getMapLocationLazy() = mapLocationLiveData

    /**
     * Only fine location is checked; coarse-only permission counts as unavailable.
     */
    private fun hasLocationPermission(): Boolean {
        return AndPermission.hasPermissions(getAppContext() as Context, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun isLocationServiceEnabled(): Boolean {
        val locationManager = getAppContext<Context>()
            .getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        // getting GPS status
        val isGPSEnabled: Boolean = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)

        // getting network status
        val isNetworkEnabled: Boolean = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
        // Either provider being on is enough; both off means location is unavailable.
        return isGPSEnabled || isNetworkEnabled
    }

    /**
     * Sources are tried in order: the map's own location, then the LocationManager's cached fix,
     * then a one-shot listener that removes itself on its first callback and resumes with that
     * location, which may be null. The isActive checks keep a cancelled continuation from being
     * resumed.
     */
    override suspend fun awaitLocation(): Location? {
        return suspendCancellableCoroutine { cont ->
            if (map.myLocation != null) {
                if (cont.isActive) cont.resume(map.myLocation)
            } else {
                val lastLoc = LocationManager.getInstance().currentAMapLocation
                // A cached fix with either coordinate exactly 0.0, for example lat 0.0 and lng
                // 116.4, is treated as no fix and falls through to waiting.
                if (lastLoc == null || lastLoc.longitude == 0.0 || lastLoc.latitude == 0.0) {
                    map.addOnMyLocationChangeListener(object : AMap.OnMyLocationChangeListener {
                        override fun onMyLocationChange(newLocation: Location?) {
                            map.removeOnMyLocationChangeListener(this)
                            if (cont.isActive) cont.resume(newLocation)
                        }
                    })
                } else {
                    if (cont.isActive) cont.resume(lastLoc)
                }
            }
        }
    }

    fun isLocationAvailable(): Boolean {
        return hasLocationPermission() && isLocationServiceEnabled()
    }

    /**
     * Returns without moving when permission or both providers are missing, when no location
     * arrives, or when either coordinate is exactly 0.0; otherwise it centres at zoom 17 through
     * moveTo.
     */
    override suspend fun moveToHere(animate: Boolean) {
        if (isLocationAvailable().not()) return
        val location = awaitLocation()
        if (location?.latitude == 0.0 || location?.longitude == 0.0) return
        location?.also {
            moveTo(VehicleLatLng(it.latitude, it.longitude), animate)
        }
    }

    /**
     * 重置地图
     */
    override fun clear() {
        // Only the zoom is reset, animated to level 1; markers, centre and styles are left as they
        // are.
        map.animateCamera(CameraUpdateFactory.zoomTo(1f))
    }

    /**
     * 设置地图缩放等级
     */
    override fun setZoom(zoom: Float) {
        map.animateCamera(CameraUpdateFactory.zoomTo(zoom))
    }

    /**
     * 地图中心定位数据
     */
    override fun observeCenter(lifecycleOwner: LifecycleOwner, observer: Observer<VehicleLatLng?>) {
        // Observers receive the user's location from onMyLocationChange, not the camera centre;
        // the observer is bound to the owner's lifecycle.
        this.getMyLocationLiveData().observe(lifecycleOwner, observer)
    }

    /**
     * 移除地图中心定位数据观察者
     */
    override fun observeCenterForever(observer: Observer<VehicleLatLng?>) {
        // Detaches the given observer from the same user-location data that observeCenter attaches
        // it to.
        this.getMyLocationLiveData().removeObserver(observer)
    }

    /**
     * 应用地图样式配置
     */
    override fun setMapStyle(style: MapStyleConfig) {
        // Applies only the config's my-location style; the stored styleConfig field is not
        // replaced here.
        this.map.isMyLocationEnabled = true
        this.map.myLocationStyle = style.myLocationStyle
    }

    /**
     * 移动到某个位置
     */
    override fun moveTo(latLng: VehicleLatLng, animated: Boolean) {
        // Both paths always use zoom 17, whatever the current zoom; animated picks animateCamera
        // over an instant moveCamera.
        if (animated) {
            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latLng.lat, latLng.lng), 17f))
        } else {
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latLng.lat, latLng.lng), 17f))
        }
    }

    /**
     * 缩放地图并移动地图中心
     */
    override fun zoomAndMove(padding: IVehicleMap.Padding?, moveLatLng: VehicleLatLng, vararg latLng: VehicleLatLng) {
        // Bounds cover only the vararg points; moveLatLng is not included. A null padding gives 0
        // on every side.
        val buildLocationBounds = LatLngBounds.builder()
        latLng.forEach {
            buildLocationBounds.include(LatLng(it.lat, it.lng))
        }

        this.map.animateCamera(
            CameraUpdateFactory.newLatLngBoundsRect(
                buildLocationBounds.build(),
                padding?.left ?: 0,
                padding?.right ?: 0,
                padding?.top ?: 0,
                padding?.bottom ?: 0
            ), object : AMap.CancelableCallback {
                // After the bounds animation, the centre jumps to moveLatLng without animation
                // while keeping the zoom the bounds chose; a cancelled animation leaves the camera
                // where it stopped.
                override fun onFinish() {
                    this@VehicleMapGD.map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(moveLatLng.lat, moveLatLng.lng)))
                }

                override fun onCancel() {
                }
            }
        )
    }

    /**
     * 缩放地图
     */
    override fun zoomIntoArea(padding: IVehicleMap.Padding?, vararg latLng: VehicleLatLng) {
        // Same bounds fit as zoomAndMove but without recentring afterwards.
        val buildLocationBounds = LatLngBounds.builder()
        latLng.forEach {
            buildLocationBounds.include(LatLng(it.lat, it.lng))
        }
        this.map.animateCamera(
            CameraUpdateFactory.newLatLngBoundsRect(
                buildLocationBounds.build(),
                padding?.left ?: 0,
                padding?.right ?: 0,
                padding?.top ?: 0,
                padding?.bottom ?: 0
            )
        )
    }

    /**
     * 设置地图样式配置改变监听
     */
    override fun setOnMapStyleConfigListener(mapStyleConfigListener: OnMapStyleConfigListener) {
        // Consulted by onResume each time it builds the my-location style.
        this.styleConfigListener = mapStyleConfigListener
    }

    fun getMap(): AMap = this.map

    /**
     * Open so subclasses can return other options; the default enables the style with the id from
     * getMapPoiStyleId.
     */
    open fun createCustomMapStyle(): CustomMapStyleOptions {
        return CustomMapStyleOptions()
            .also {
                it.isEnable = true
                it.styleId = getMapPoiStyleId()
            }
    }

    /**
     * 移除覆盖物监听
     */
    fun removeMarkerListener(markerId: String) {
        // Keyed by marker id; removing an unknown id does nothing.
        this.markerListeners.remove(markerId)
    }

    /**
     * 地图覆盖物交互事件
     */
    fun addMarkerListener(markerId: String, listener: OnMarkerClickListener) {
        // Adding again for the same id replaces the previous listener.
        this.markerListeners[markerId] = listener
    }

    /**
     * 设置是否触碰了地图
     * @param animate 是否触碰
     */
    override fun setGestureEnabled(animate: Boolean) {
        // Only sets the touched flag copied into camera emissions; gesture settings on the map are
        // not changed.
        touched = animate
    }

    /**
     * 获取中心点位置
     */
    override fun getCenter(): VehicleLatLng? = VehicleLatLng.fromLatLng(this.map.cameraPosition.target)

    /**
     * 跟踪逻辑开启
     */
    override fun startTracking() {
        // Order matters: UI settings first, then onResume builds and applies the location style
        // and listener, then the custom style, and only then is init marked true so observers of
        // getGestureLiveData see a configured map.
        this.map.uiSettings.setZoomControlsEnabled(false)
        this.map.uiSettings.setRotateGesturesEnabled(false)
        this.map.uiSettings.isMyLocationButtonEnabled = false
        this.map.uiSettings.isGestureScaleByMapCenter = true
        this.map.uiSettings.setTiltGesturesEnabled(false)
        onResume()
        createCustomMapStyle()?.let {
            this.map.setCustomMapStyle(it)
        }
        getMapInitLazy().value = true
    }

    /**
     * 隐藏定位精度圈
     */
    override fun stopTracking() {
        // Hides the accuracy circle by giving its stroke and fill zero alpha; nothing happens if
        // the map has no style yet.
        this.map.myLocationStyle?.also {
            it.strokeColor(Color.argb(0, 0, 0, 0))
            it.radiusFillColor(Color.argb(0, 0, 0, 0))
            // The map draws only the style it is given, so the changed one is set back.
            this.map.myLocationStyle = it
        }
    }

    override fun getCenterStateLiveData(): MutableLiveData<Triple<Boolean, Boolean, VehicleLatLng>> {
        return this.cameraStateLiveData
    }

    override fun getCameraDataLiveData(): MutableLiveData<IVehicleMap.MapCameraData> {
        return this.cameraDataLiveData
    }

    /**
     * Reports the touched flag, which turns true on the first map touch or through
     * setGestureEnabled.
     */
    override fun isMapLoaded(): Boolean = touched

    /**
     * Backed by mapLoadedLiveData, which this class itself never writes.
     */
    override fun getMovingLiveData(): MutableLiveData<Boolean> = getMapLoadedLazy()

    /**
     * Backed by mapInitLiveData, which startTracking sets to true.
     */
    override fun getGestureLiveData(): MutableLiveData<Boolean> = getMapInitLazy()

    override fun getTouchEventLiveData(): MutableLiveData<MotionEvent> = getTouchLazy()

    override fun getLocationLiveData(): MutableLiveData<Location> = getMapLocationLazy()

    /**
     * 定位用户位置样式配置
     */
    override fun onResume() {
        map.isMyLocationEnabled = true
        // myLocationType(5) is passed as is; the icon is anchored at its centre and the accuracy
        // circle uses a translucent colour.
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.run {
            showMyLocation(true)
            myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_ic_cur_position))
            myLocationType(5)
            anchor(0.5f, 0.5f)
            strokeColor(Color.parseColor("#3353A0FF"))
            radiusFillColor(Color.parseColor("#3353A0FF"))
            strokeWidth(0.5f)
        }.also {
            // Location updates are requested every 3000 milliseconds.
            it.interval(3000)
        }.also {
            // The built style is kept as styleConfig; a listener returning a config replaces it
            // and its style is applied, while a listener returning null leaves the map's current
            // style untouched.
            val style = MapStyleConfig().apply {
                this.myLocationStyle = myLocationStyle
            }
            this.styleConfig = style
            if (this.styleConfigListener != null) {
                val test = this.styleConfigListener?.onMapStyleConfig(style)
                if (test != null) {
                    this.styleConfig = test
                    this.map.myLocationStyle = test.myLocationStyle
                }
            } else {
                this.map.myLocationStyle = myLocationStyle
            }
        }
        // Registers this object so onMyLocationChange feeds both location LiveData streams.
        map.addOnMyLocationChangeListener(this)
    }

    override fun onPause() {
        // Undoes onResume: hides the location layer and stops this object's location updates.
        map.isMyLocationEnabled = false
        map.removeOnMyLocationChangeListener(this)
    }

    /**
     * 地图覆盖物监听
     */
    private fun onMarkerClick(marker: Marker): Boolean {
        // Returns true for every marker, consuming the click whether or not a listener is
        // registered for its id.
        markerListeners[marker.id]?.onClick()
        return true
    }

    /**
     * 当前地图被触摸
     */
    private fun onMapTouch(motionEvent: MotionEvent?) {
        motionEvent ?: return
        touched = true

        // True only for ACTION_MOVE with exactly two pointers; any other event, such as a finger
        // lifting or a three-finger move, resets it to false.
        multiTouch = motionEvent.pointerCount == 2 && motionEvent.action == MotionEvent.ACTION_MOVE
    }

    /**
     * 地图触摸事件
     */
    private fun postTouchEvent(motionEvent: MotionEvent?) {
        motionEvent ?: return
        // Uses setValue, which LiveData requires to be called on the main thread.
        getTouchLazy().value = motionEvent
    }

    override fun onMyLocationChange(location: Location?) {
        if (location != null) {
            // Null locations are dropped; postValue may be called from any thread, and rapid
            // updates can merge so observers see only the latest.
            getMyLocationLiveData().postValue(VehicleLatLng(location.latitude, location.longitude))
            getMapLocationLazy().postValue(location)
        }
    }
}
