/*
 * Collects device sensor readings and AMap location fixes into a user feature and serializes it to
 * JSON with Gson. Sensor callbacks keep only the latest reading of each sensor type, along with a
 * compass azimuth derived from the accelerometer and magnetometer. Each location fix snapshots
 * those readings, stamped with the fix time, into a bounded queue next to the fix. Setup is lazy:
 * the first call to either JSON getter reads the AB config, sizes the queues and registers the
 * listeners, so a context must be attached first. unregisterSensors re-arms that setup.
 */
package com.cytavel.mapbundle.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.text.TextUtils
import com.amap.api.location.AMapLocation
import com.blankj.utilcode.util.GsonUtils
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.mapbundle.DeviceSensorHeightModel
import com.cytavel.mapbundle.DeviceSensorModel
import com.cytavel.mapbundle.HLDeviceSensor
import com.cytavel.mapbundle.HLLocationUserFeature
import com.cytavel.mapbundle.LocationFeature
import com.cytavel.publicbundle.logger.Logger
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.pow

/**
 * 传感器管理类
 */
class HLDeviceSensorManagerImpl : HLSensorManager(), SensorEventListener {

    private var context: Context? = null
    // 获取传感器管理器
    private var sensorManager: SensorManager? = null

    // 加速度传感器（包含重力加速度）
    private var accelerometerSensor: Sensor? = null

    // 角速度传感器
    private var gyroscopeSensor: Sensor? = null

    // 重力传感器（提供重力加速度）
    private var gravitySensor: Sensor? = null

    // 磁场传感器（提供磁场强度）
    private var magneticSensor: Sensor? = null

    // 压力传感器（提供气压数据）
    private var pressureSensor: Sensor? = null

    // 拔海高度（带气压）
    private var heightModel: DeviceSensorHeightModel? = null

    // 加速度
    private var acceleration: DeviceSensorModel? = null

    // 重力加速度
    private var gravity: DeviceSensorModel? = null

    // 角速度
    private var rotation: DeviceSensorModel? = null

    // 磁场强度
    private var magnetic: DeviceSensorModel? = null

    /**
     * Raw copies of the last accelerometer and magnetometer vectors; the azimuth is computed only
     * once both are non-null.
     */
    private var accelerometerValues: FloatArray? = null
    private var magneticValues: FloatArray? = null
    /**
     * enabled gates location collection; initPending is true until a JSON getter has run the lazy
     * setup.
     */
    private var enabled = true
    private var initPending = true
    /**
     * Defaults used until the AB config overrides them; queue sizes change only when resetQueues
     * rebuilds the queues.
     */
    private var locSizeMax = 5
    private var sensorMax = 3
    private var delayMillis = 1000L
    /**
     * Passed to registerListener as the sampling rate; 3 equals SensorManager.SENSOR_DELAY_NORMAL.
     */
    private var accelerometerUpdateInterval = 3
    private var tag = "HLMDeviceSensorManager"

    private var deviceSensor = HLDeviceSensor()
    private val userFeature = HLLocationUserFeature()
    /**
     * Placeholder queues of size 5; resetQueues replaces them with locSizeMax and sensorMax
     * capacities during setup.
     */
    private var locFeatureQueue: ArrayQueue<LocationFeature> = ArrayQueue(5)
    private var sensorQueue: ArrayQueue<HLDeviceSensor> = ArrayQueue(5)
    private var locFeature: LocationFeature = LocationFeature()
    /**
     * Reusable output buffers that getRotationMatrix and getOrientation overwrite in place on each
     * orientation update.
     */
    private var rotationMatrix = FloatArray(9)
    private var inclinationMatrix = FloatArray(9)

    // 方位角（角度）
    private var azimuth = "-1"
    /**
     * Last accuracy reported by onAccuracyChanged for any sensor, stored as a string; "-1" until
     * the first report.
     */
    private var accuracy = "-1"
    private var orientationAngles = FloatArray(3)

    /**
     * 注册传感器
     */
    private fun registerSensors(context: Context) {
        // getDefaultSensor returns null for sensor types the device lacks, so any of these fields
        // may stay null.
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometerSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        gyroscopeSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        gravitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GRAVITY)
        magneticSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        pressureSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_PRESSURE)
        // 注册加速度传感器
        sensorManager?.registerListener(this, accelerometerSensor, accelerometerUpdateInterval)

        // 注册角速度传感器
        sensorManager?.registerListener(this, gyroscopeSensor, accelerometerUpdateInterval)

        // 注册重力传感器
        sensorManager?.registerListener(this, gravitySensor, accelerometerUpdateInterval)

        // 注册磁场传感器
        sensorManager?.registerListener(this, magneticSensor, accelerometerUpdateInterval)

        // 注册压力传感器
        sensorManager?.registerListener(this, pressureSensor, accelerometerUpdateInterval)
    }

    /**
     * 加载AB实验配置
     */
    private fun loadAbTestConfig(context: Context): Boolean {
        // The first ID selects the experiment; the result is used only when it reports that same
        // experiment ID.
        try {
            //AB测试配置
            val results = CytaVelAbTest.getInstance().getAbTestResult(
                context, "202206081514284001", "202206081514382881")
            if (results != null && TextUtils.equals(
                    results.experimentId, "202206081514284001")) {
                // isOpen is applied first. A non-numeric size or interval then throws
                // NumberFormatException, which the catch turns into enabled = false; for example
                // "abc" for locSizeMax disables collection even when isOpen is "1".
                results.versionArgs?.let { model ->
                    setEnabled(TextUtils.equals(model["isOpen"], "1"))
                    if (model["locSizeMax"] != null) {
                        locSizeMax = model["locSizeMax"]?.toInt()!!
                    }
                    if (model["sensorMax"] != null) {
                        sensorMax = model["sensorMax"]?.toInt()!!
                    }
                    if (model["delayMillis"] != null) {
                        delayMillis = model["delayMillis"]?.toLong()!!
                    }
                    if (model["accelerometerUpdateInterval"] != null) {
                        accelerometerUpdateInterval = model["accelerometerUpdateInterval"]?.toInt()!!
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            enabled = false
            Logger.e(tag, "getAB Eception :${e.localizedMessage}")
        }
        // Returns the final flag; the getters ignore it and go on to size the queues and register
        // listeners.
        return enabled
    }

    /**
     * 重置队列大小
     */
    private fun resetQueues() {
        // Rebuilding drops every queued fix and snapshot; with locSizeMax 5 and sensorMax 3, the
        // queues then hold at most 5 and 3 items.
        locFeatureQueue = ArrayQueue(locSizeMax)
        sensorQueue = ArrayQueue(sensorMax)
    }

    /**
     * Takes effect only at the next resetQueues, which runs during lazy setup.
     */
    fun setLocSizeMax(locSizeMax: Int) {
        this.locSizeMax = locSizeMax
    }

    fun setDelayMillis(delayMillis: Long) {
        this.delayMillis = delayMillis
    }

    fun setContext(context: Context?) {
        this.context = context
    }

    /**
     * Does nothing while disabled. Otherwise it builds one LocationFeature and one sensor snapshot
     * per fix, both using the same timestamp.
     */
    override fun onLocationChanged(amapLocation: AMapLocation) {
        if (enabled) {
            val currentTime = System.currentTimeMillis().toString()
            userFeature.let {
                // heading is the latest azimuth string from onSensorChanged, or "-1" before both
                // vectors have arrived.
                locFeature = LocationFeature().also { fc ->
                    fc.acc = amapLocation.accuracy.toString()
                    fc.altitude = amapLocation.altitude.toString()
                    fc.speed = amapLocation.speed
                    fc.description = amapLocation.description
                    fc.t = currentTime
                    fc.bearing = amapLocation.bearing.toString()
                    fc.gpsAcc = amapLocation.gpsAccuracyStatus
                    fc.lat = amapLocation.latitude
                    fc.lon = amapLocation.longitude
                    fc.heading = getAzimuth()
                    fc.conScenario = amapLocation.conScenario
                    fc.coordType = amapLocation.coordType
                }
                // When full, the oldest entry is dropped and the new fix appended, so the queue
                // never holds more than locSizeMax items.
                if (locFeatureQueue.isFull()) {
                    locFeatureQueue.removeFirst().add(locFeature)
                } else {
                    locFeatureQueue.add(locFeature)
                }
                // Points at the live queue list rather than a copy, so later fixes also appear
                // through userFeature until getUserFeatureJson clears the reference.
                userFeature.locFeature = locFeatureQueue.getItems()
            }

            // Sensors that have not reported yet leave their snapshot fields unset.
            HLDeviceSensor().let { sensors ->
                sensors.also { sensor ->
                    rotation?.let { r ->
                        sensor.rotation = stampedCopy(r, currentTime)
                    }
                    acceleration?.let { a ->
                        sensor.acceleration = stampedCopy(a, currentTime)
                    }
                    gravity?.let { g ->
                        sensor.gravity = stampedCopy(g, currentTime)
                    }
                    magnetic?.let { m ->
                        sensor.magentic = stampedCopy(m, currentTime)
                    }
                    heightModel?.let { h ->
                        sensor.rAltitude = stampedCopy(h, currentTime)
                    }
                    // Same eviction rule as the location queue, bounded by sensorMax.
                    if (sensorQueue.isFull()) {
                        sensorQueue.removeFirst().add(sensor)
                    } else {
                        sensorQueue.add(sensor)
                    }
                }
                // Re-links the live queue list on every fix, which undoes the clearing done by
                // getUserFeatureJson.
                userFeature.deviceSensor = sensorQueue.getItems()
            }
        }
    }

    /**
     * Copies the latest reading into a new model and replaces its time with the location fix time,
     * so every snapshot in one fix carries the same t.
     */
    private fun stampedCopy(m: DeviceSensorModel, t: String): DeviceSensorModel {
        return DeviceSensorModel().also {
            it.x = m.x
            it.y = m.y
            it.z = m.z
            it.acc = m.acc
            it.t = t
        }
    }

    /**
     * Barometric counterpart of stampedCopy for the altitude model.
     */
    private fun stampedCopy(h: DeviceSensorHeightModel, t: String): DeviceSensorHeightModel {
        return DeviceSensorHeightModel().also {
            it.v = h.v
            it.acc = h.acc
            it.t = t
        }
    }

    fun setDeviceSensor(deviceSensor: HLDeviceSensor) {
        this.deviceSensor = deviceSensor
    }

    fun setAzimuth(azimuth: String) {
        this.azimuth = azimuth
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setAccelerometerValues(accelerometerValues: FloatArray?) {
        this.accelerometerValues = accelerometerValues
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Like setLocSizeMax, this applies only when the queues are next rebuilt.
     */
    fun setSensorMax(sensorMax: Int) {
        this.sensorMax = sensorMax
    }

    override fun attachContext(context: Context) {
        this.context = context
    }

    fun setAccuracy(accuracy: String) {
        this.accuracy = accuracy
    }

    fun setInitPending(initPending: Boolean) {
        this.initPending = initPending
    }

    fun setMagneticValues(magneticValues: FloatArray?) {
        this.magneticValues = magneticValues
    }

    fun isInitPending(): Boolean {
        return initPending
    }

    fun getLocSizeMax(): Int {
        return locSizeMax
    }

    /**
     * Read only by registerSensors, so a new value needs unregisterSensors and then another JSON
     * request.
     */
    fun setAccelerometerUpdateInterval(accelerometerUpdateInterval: Int) {
        this.accelerometerUpdateInterval = accelerometerUpdateInterval
    }

    fun setRotationMatrix(rotationMatrix: FloatArray) {
        this.rotationMatrix = rotationMatrix
    }

    fun getSensorMax(): Int {
        return sensorMax
    }

    fun setInclinationMatrix(inclinationMatrix: FloatArray) {
        this.inclinationMatrix = inclinationMatrix
    }

    fun getDelayMillis(): Long {
        return delayMillis
    }

    fun setOrientationAngles(orientationAngles: FloatArray) {
        this.orientationAngles = orientationAngles
    }

    fun getAccelerometerUpdateInterval(): Int {
        return accelerometerUpdateInterval
    }

    fun getContext(): Context? {
        return context
    }

    fun getDeviceSensor(): HLDeviceSensor {
        return deviceSensor
    }

    fun getAccelerometerValues(): FloatArray? {
        return accelerometerValues
    }

    fun getMagneticValues(): FloatArray? {
        return magneticValues
    }

    fun getRotationMatrix(): FloatArray {
        return rotationMatrix
    }

    fun getInclinationMatrix(): FloatArray {
        return inclinationMatrix
    }

    fun getAzimuth(): String {
        return azimuth
    }

    fun getAccuracy(): String {
        return accuracy
    }

    fun getOrientationAngles(): FloatArray {
        return orientationAngles
    }

    /**
     * One shared field, so accuracy changes from any sensor overwrite it.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        this.accuracy = accuracy.toString()
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // A null event throws here; values holds one element per axis, and index 0 is the pressure
        // for TYPE_PRESSURE.
        val values = event!!.values
         event.sensor?.run {
                // Inside run, type is the Sensor's type, while accuracy below resolves to this
                // class's string field because Sensor has no such property.
                val sensorType = type
                when (sensorType) {
                    Sensor.TYPE_GYROSCOPE -> {
                        // 解析陀螺仪数据
                        val model = DeviceSensorModel()
                        model.x = values[0].toString()
                        model.y = values[1].toString()
                        model.z = values[2].toString()
                        model.t = System.currentTimeMillis().toString()
                        model.acc = accuracy
                        rotation = model
                    }

                    Sensor.TYPE_ACCELEROMETER -> {
                        // 解析加速度计数据
                        val model = DeviceSensorModel()
                        model.x = values[0].toString()
                        model.y = values[1].toString()
                        model.z = values[2].toString()
                        model.t = System.currentTimeMillis().toString()
                        model.acc = accuracy
                        acceleration = model
                        // Cloned because the framework may reuse the event's values array.
                        accelerometerValues = values.clone()
                        // 确保磁场数据不为空
                        if (magneticValues != null) {
                            // 计算设备的方向
                            SensorManager.getRotationMatrix(
                                rotationMatrix,
                                inclinationMatrix,
                                accelerometerValues,
                                magneticValues)

                            // orientationAngles[0] is the azimuth in radians, in the range -π to
                            // π.
                            SensorManager.getOrientation(rotationMatrix, orientationAngles)

                            // 获取方位角（角度）
                            val rotationDirection = Math.toDegrees(orientationAngles[0].toDouble())
                            // Shifts negative angles into 0–360; for example, -90.0 becomes 270.0.
                            var azimuthDegrees = rotationDirection
                            if (azimuthDegrees < 0) {
                                azimuthDegrees += 360
                            }
                            azimuth = azimuthDegrees.toString()
                        }
                    }

                    Sensor.TYPE_GRAVITY -> {
                        // 解析重力传感器数据
                        val model = DeviceSensorModel()
                        model.x = values[0].toString()
                        model.y = values[1].toString()
                        model.z = values[2].toString()
                        model.t = System.currentTimeMillis().toString()
                        model.acc = accuracy
                        gravity = model
                    }

                    Sensor.TYPE_MAGNETIC_FIELD -> {
                        // 解析磁场传感器数据
                        magneticValues = values.clone()
                        val model = DeviceSensorModel()
                        model.x = values[0].toString()
                        model.y = values[1].toString()
                        model.z = values[2].toString()
                        model.t = System.currentTimeMillis().toString()
                        model.acc = accuracy
                        magnetic = model
                        // 确保加速度数据不为空
                        if (accelerometerValues != null) {
                            // 计算设备的方向
                            SensorManager.getRotationMatrix(
                                rotationMatrix,
                                inclinationMatrix,
                                accelerometerValues,
                                magneticValues)

                            SensorManager.getOrientation(rotationMatrix, orientationAngles)

                            // 获取方位角（角度）
                            val rotationDirection = Math.toDegrees(orientationAngles[0].toDouble())
                            var azimuthDegrees = rotationDirection
                            if (azimuthDegrees < 0) {
                                azimuthDegrees += 360
                            }
                            azimuth = azimuthDegrees.toString()
                        }
                    }

                    Sensor.TYPE_PRESSURE -> {
                        try {
                            val model = DeviceSensorHeightModel()
                            val decimalFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.ROOT))
                            decimalFormat.roundingMode
                            val basePressureStr = decimalFormat.format(values[0])
                            // Any exception here is swallowed, which leaves heightModel at its
                            // previous value.
                            val basePressure = basePressureStr.toDouble()
                            // 由气压估算海拔高度
                            val altitude =
                                44330000 * (1 - (basePressure / 1013.25).pow(0.00019029495718363463))
                            model.v = altitude.toString()
                            model.t = System.currentTimeMillis().toString()
                            model.acc = accuracy
                            heightModel = model
                        }catch (e:Exception){
                        }
                    }
                    else -> {
                    }
                }
            }
    }

    /**
     * Returns only the current state: the deviceSensor field (set through setDeviceSensor, not
     * from the queue) and the most recent locFeature, each wrapped in a one-element list.
     */
    override fun getCurrentFeatureJson(): String {
        if(initPending){
            // Cleared before setup, so a missing context skips setup until unregisterSensors sets
            // the flag again.
            initPending = false
            if(enabled){
                context?.run {
                    loadAbTestConfig(this)
                    // Order matters: the config sets the queue sizes and the sampling rate before
                    // the queues are rebuilt and the listeners are registered.
                    resetQueues()
                    registerSensors(this)
                }
            }
        }
        userFeature ?: return ""
        var json = ""
        HLLocationUserFeature().let { tmpUserFeature ->
            tmpUserFeature.also { feature ->
                CopyOnWriteArrayList<HLDeviceSensor>().let {
                    it.add(getDeviceSensor())
                    feature.deviceSensor = it
                }
                CopyOnWriteArrayList<LocationFeature>().let {
                    it.add(locFeature)
                    feature.locFeature = it
                }
                json = GsonUtils.toJson(feature)
            }
        }
        return json
    }

    /**
     * Serializes the accumulated queues and then detaches them, so a repeat call before the next
     * fix returns a feature with null lists.
     */
    override fun getUserFeatureJson(): String {
        if(initPending){
            initPending = false
            if(enabled){
                context?.run {
                    loadAbTestConfig(this)
                    resetQueues()
                    registerSensors(this)
                }
            }
        }
        userFeature ?: return ""
        val json = GsonUtils.toJson(userFeature.copy())
        // Only the references are cleared; the queues keep their items, so the next fix re-links
        // the full recent history.
        userFeature.deviceSensor = null
        userFeature.locFeature = null
        return json
    }

    /**
     * unregisterListener(this) removes this listener from every sensor it was registered on.
     */
    override fun unregisterSensors() {
        sensorManager?.unregisterListener(this)
        accelerometerSensor = null
        gyroscopeSensor = null
        gravitySensor = null
        magneticSensor = null
        // Re-arms lazy setup, so the next JSON request re-reads the config, rebuilds the queues
        // and re-registers the listeners.
        initPending = true
    }

    /**
     * 队列接口
     */
    interface Queue<E> {
        /**
         * Mutators return the queue itself so calls can be chained, as in removeFirst().add(x).
         */
        fun add(element: E): ArrayQueue<E>
        fun removeFirst(): ArrayQueue<E>
        fun peekFirst(): E?
        fun getCount(): Int
        fun isEmpty(): Boolean
        fun isFull(): Boolean
        fun clear()
    }

    /**
     * 数组队列实现类
     */
    class ArrayQueue<E>(capacity: Int) : Queue<E> {

        /**
         * Gson skips transient fields, so serializing an ArrayQueue outputs only items.
         */
        @Transient
        private var count: Int = 0

        @Transient
        private val capacity: Int

        @Transient
        private var limit: Int

        private val items: CopyOnWriteArrayList<E>

        /**
         * limit equals capacity and never changes; items is a CopyOnWriteArrayList, so each write
         * copies the array and iteration sees a stable snapshot.
         */
        init {
            this.capacity = capacity
            limit = capacity
            items = CopyOnWriteArrayList<E>()
        }

        fun getCapacity(): Int {
            return capacity
        }

        override fun add(element: E): ArrayQueue<E> {
            // When full, the element is dropped silently and count is not incremented, so callers
            // must evict first to keep the newest.
            return if (limit == items.size) {
                this
            } else {
                count++
                items.add(element)
                this
            }
        }

        /**
         * A no-op on an empty queue. Otherwise it removes the oldest element and returns this
         * queue for chaining.
         */
        override fun removeFirst(): ArrayQueue<E> {
            // Checks both counters because count and items are tracked separately; clear resets
            // both.
            return if (count == 0 || items.isEmpty()) {
                this
            } else {
                count--
                items.removeAt(0)
                return this
            }
        }

        override fun peekFirst(): E? {
            return if (isEmpty()) {
                return null
            } else {
                items.first()
            }
        }

        override fun getCount(): Int {
            return count
        }

        override fun isEmpty(): Boolean {
            return items.isEmpty()
        }

        fun peekLast(): E? {
            return if (isEmpty()) {
                return null
            } else {
                items.last()
            }
        }

        fun getMaxSize(): Int {
            return capacity
        }

        override fun isFull(): Boolean {
            // With capacity 0 the queue is always full and stays empty.
            return items.size == limit
        }

        override fun clear() {
            items.clear()
            count = 0
        }

        /**
         * Returns the live backing list, so callers holding it see later adds and removals.
         */
        fun getItems(): CopyOnWriteArrayList<E>{
            return items
        }

        override fun toString(): String {
            val sb = StringBuilder()
            sb.append("Queue：")
            sb.append("front [")
            if (!items.isEmpty()) {
                for (e in items) {
                    sb.append(e).append(",")
                }
                // Removes the trailing comma, giving "Queue：front [a,b] tail".
                sb.deleteCharAt(sb.length - 1)
            }
            sb.append("] tail")

            return sb.toString()
        }
    }
}
