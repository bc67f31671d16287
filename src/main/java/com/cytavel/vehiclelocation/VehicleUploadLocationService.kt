/*
 * Runs a foreground service that keeps a location listener registered. On one timer it saves the
 * newest fix into a Room table, or a fallback row built from the last known city, area and error
 * data. On a second timer it sends the stored rows to the repository. ACTION_START reads the
 * business, position type, mode and journey extras, fetches collect and upload periods (or uses
 * per-type defaults), picks the fast or slow pair, and restarts both timers when that pair is new
 * or changed. Location callbacks only write lastLocation and currentMode, and the timers read
 * them, so capture and upload run independently. ACTION_STOP unregisters the listener, stops both
 * timers, cancels coroutineSupport and stops the service.
 */
package com.cytavel.vehiclelocation

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.amap.api.location.AMapLocation
import com.cytavel.bundlelibrary.business.main.appresource.AppResourceHelper
import com.cytavel.bundlelibrary.notification.NotificationHelper
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco.ubt.event.EcoOthersEvent
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.mapbundle.BusinessOption
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapbundle.OptionLocationListener
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.vehiclelocation.model.VehicleBusinessBizType
import com.cytavel.vehiclelocation.model.VehicleFrequency
import com.cytavel.vehiclelocation.model.VehicleModeBizType
import com.cytavel.vehiclelocation.model.VehiclePositionBizType
import com.cytavel.vehiclelocation.model.VehiclePositionFrequencyRequest
import com.cytavel.vehiclelocation.model.VehiclePositionMode
import com.cytavel.vehiclelocation.room.VehicleDatabase
import com.cytavel.vehiclelocation.room.entity.VehiclePositionRecordEntity
import com.cytavel.vehiclelocation.utils.VehicleCoroutineSupport
import com.cytavel.vehiclelocation.utils.VehicleTimer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class VehicleUploadLocationService : Service(), OptionLocationListener {

    /**
     * The pair that was current before the latest ACTION_START; applyFrequency compares it with
     * currentFrequency to decide whether the timers need a restart.
     */
    private var pendingFrequency: VehicleFrequency? = null
    /**
     * Chosen from fastFrequency or slowFrequency by mode; while it is null the timer interval
     * providers use their own fallbacks.
     */
    private var currentFrequency: VehicleFrequency? = null

    /**
     * The newest callback: the fix, or null after a failure, paired with the wall-clock time the
     * callback arrived. It stays null until the first callback, and until then saveAnyLocation
     * takes the default path and no callbackTimestamp is written.
     */
    private var lastLocation:Pair<AMapLocation?,Long>? = null

    /**
     * Both timers get their providers and actions in initFrequencyTimers and are restarted only by
     * applyFrequency; collectTimer writes rows, uploadTimer sends them.
     */
    private val uploadTimer = VehicleTimer()
    private val collectTimer = VehicleTimer()

    /**
     * Mode, types, guids and journeyProcessing are overwritten from the ACTION_START extras in
     * preStartCollectPosition.
     */
    private var mode = DEFAULT_MODE_VALUE
    private var businessType = VehicleBusinessBizType.ECO
    private var positionType = VehiclePositionBizType.PAX
    private var journeyGuids: List<String>? = null
    /**
     * Copied into every saved row; replaced only when the frequency config request succeeds.
     */
    private var dispatchMode: Int = 10
    private var journeyProcessing = true

    /**
     * Defaults before any config arrives: slow collects every 10 s and uploads every 60 s, fast
     * collects and uploads every 5 s. The fallback path mutates these objects in place.
     */
    private var slowFrequency = VehicleFrequency(DEFAULT_COLLECT_SECONDS, SLOW_UPLOAD_SECONDS)
    private var fastFrequency = VehicleFrequency(FAST_COLLECT_SECONDS, FALLBACK_UPLOAD_SECONDS)

    val coroutineSupport = VehicleCoroutineSupport()

    /**
     * Gathers metadata from the callbacks (error text, fix time, city and area codes) for the
     * default row and for the placeholder sent when no rows are stored.
     */
    private val currentMode = VehiclePositionMode()

    /**
     * Lazy, so the database is opened only on first access, after the service has a context.
     */
    private val recordDao by lazy { VehicleDatabase.getDatabase(this).getPositionRecordDao() }

    /**
     * One entity instance is reused for every save; each save overwrites its fields before the
     * insert is launched, so fields not set on a given path keep the values from earlier saves.
     */
    private var currentEntity = VehiclePositionRecordEntity()

    companion object {
        const val TAG = "VehicleUploadLocationService"

        // 业务方自己的前台service通知id
        const val NOTIFICATION_ID = 8751401

        // Only ACTION_START and ACTION_STOP are handled by onStartCommand; ACTION_MODE serves as
        // the extras key for the mode, not as an action.
        const val ACTION_START = "com.cytavel.vehiclelocation.uploadposition.start"
        const val ACTION_STOP = "com.cytavel.vehiclelocation.uploadposition.stop"
        const val ACTION_MODE = "com.cytavel.vehiclelocation.uploadposition.mode"

        const val EXTRA_BUSINESS_TYPE = "KEY_VEHICLE_BUSINESS_TYPE"
        const val EXTRA_POSITION_TYPE = "KEY_VEHICLE_POSITION_TYPE"
        const val EXTRA_JOURNEY_GUID = "KEY_VEHICLE_JOURNEY_GUID"
        const val EXTRA_JOURNEY_PROCESSING = "KEY_VEHICLE_JOURNEY_PROCESSING"

        const val DEFAULT_MODE_VALUE = 2

        const val BUSINESS_NAME = "Vehicle"
        // All periods are in seconds and are multiplied by 1000 where they reach a timer or the
        // location option.
        const val FAST_COLLECT_SECONDS = 5L
        const val DEFAULT_UPLOAD_SECONDS = 10L
        const val SPARSE_COLLECT_SECONDS = 1L
        const val SPARSE_UPLOAD_SECONDS = 3L
        const val DEFAULT_COLLECT_SECONDS = 10L
        const val SLOW_UPLOAD_SECONDS = 60L
        const val FALLBACK_COLLECT_SECONDS = 5L
        const val FALLBACK_UPLOAD_SECONDS = 5L

        fun showNotification(notification: Notification) {
            // Currently does nothing.
        }

        /**
         * @param journeyProcessing 是否是一般包含行程的处理
         * @param journeyGuids 行程的guids
         */
        fun start(
            context: Context,
            @VehicleModeBizType.TYPE mode: Int,
            @VehicleBusinessBizType.TYPE businessType: Int,
            @VehiclePositionBizType.TYPE positionType: Int,
            journeyProcessing: Boolean = true,
            journeyGuids: ArrayList<String>? = null
        ) {
            // The mode goes under the ACTION_MODE key, which preStartCollectPosition reads back
            // with DEFAULT_MODE_VALUE as its fallback.
            val serviceIntent = Intent()
            serviceIntent.action = ACTION_START
            serviceIntent.putExtra(EXTRA_BUSINESS_TYPE, businessType)
            serviceIntent.putExtra(EXTRA_POSITION_TYPE, positionType)
            serviceIntent.putExtra(ACTION_MODE, mode)
            serviceIntent.putExtra(EXTRA_JOURNEY_GUID, journeyGuids)
            serviceIntent.putExtra(EXTRA_JOURNEY_PROCESSING, journeyProcessing)
            // Pinned to the caller's own package so the action-only intent resolves to a service
            // inside this app.
            serviceIntent.setPackage(context.packageName)
            // Any exception from either start call is printed and swallowed, so callers get no
            // failure signal.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent)
                } else {
                    context.startService(serviceIntent)
                }
            } catch(e: Exception){
                e.printStackTrace()
            }
        }

        fun stop(context: Context) {
            // Stop also goes through startForegroundService on O and later, which is why the
            // ACTION_STOP branch calls startForeground before the service stops itself.
            val serviceIntent = Intent()
            serviceIntent.action = ACTION_STOP
            serviceIntent.setPackage(context.packageName)
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent)
                } else {
                    context.startService(serviceIntent)
                }
            }catch(e: Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the shared option object; its interval starts at 1000 ms and is changed only in
     * applyFrequency.
     */
    override fun getBusinessOption(): BusinessOption {
        Logger.log("LocationZXZX", "option -> " + businessOption.getInterval() + " " + businessOption)
        return businessOption
    }

    private var businessOption = BusinessOption(BUSINESS_NAME, 1000L)

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * On O and later startForeground runs first, because a service started through
     * startForegroundService must enter the foreground promptly. Location updates begin here, but
     * the timers only receive their providers; applyFrequency restarts them once the start config
     * is handled.
     */
    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, buildForegroundNotification())
            val event = EcoOthersEvent("triggerExpose_eco_location_upload_switch")
            event.businessInfo = HashMap<String, String>().apply { put("source", "onCreate") }
            val ubtEvent = BasePointUbtEvent(event.pointId, event.categoryId)
            ubtEvent.putBusinessInfo(event.businessInfo)
            HiUBT.getInstance().track(ubtEvent)
        }
        startLocationUpdates()
        initFrequencyTimers()
        Logger.log("LocationZXZXLive", "onCreate")
    }

    override fun onDestroy() {
        Logger.log("LocationZXZX", "onDestroy")
        super.onDestroy()
    }

    /**
     * Stores a null fix so saveAnyLocation falls back to saveLocationDefault. That row's msg then
     * carries errorCode:N and its callbackTimestamp is the failure time.
     */
    override fun onLocationFail(errorCode: Int, msg: String?) {
        Logger.log("LocationZXZX", "ls -> 错误回调")
        currentMode.msg = "errorCode:$errorCode"
        lastLocation = Pair(null,System.currentTimeMillis())
    }

    /**
     * Null locations are ignored and leave lastLocation unchanged. The logged delay is the whole
     * seconds between the fix time and now.
     */
    override fun onLocationSuccess(location: AMapLocation?) {
        location?.let {
            Logger.log("LocationZXZX", "ls -> " + "${it.time}," + "延迟${(System.currentTimeMillis() - it.time) / 1000}s")
            lastLocation = Pair(it,System.currentTimeMillis())
            currentMode.msg = ""
            // currentMode keeps the last good fix's time, city code and area code for fallback
            // rows.
            currentMode.gpsTimeStamp = it.time
            currentMode.cityCode = it.cityCode ?: ""
            currentMode.adCode = (it.adCode)
        }
    }

    /**
     * START_REDELIVER_INTENT asks the system to restart a killed service with its last intent, so
     * the start extras come back. Any other action, including a null intent, throws
     * IllegalAccessException.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                // Each command re-enters the foreground and tracks a switch event whose source
                // value tells onCreate, ACTION_START and ACTION_STOP apart.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForeground(NOTIFICATION_ID, buildForegroundNotification())
                    val event = EcoOthersEvent("triggerExpose_eco_location_upload_switch")
                    event.businessInfo = HashMap<String, String>().apply { put("source", "ACTION_START") }
                    val ubtEvent = BasePointUbtEvent(event.pointId, event.categoryId)
                    ubtEvent.putBusinessInfo(event.businessInfo)
                    HiUBT.getInstance().track(ubtEvent)
                }
                preStartCollectPosition(intent)
                Logger.log("LocationZXZXLive", "onStartCommand")
                return START_REDELIVER_INTENT
            }
            ACTION_STOP -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForeground(NOTIFICATION_ID, buildForegroundNotification())
                    val event = EcoOthersEvent("triggerExpose_eco_location_upload_switch")
                    event.businessInfo = HashMap<String, String>().apply { put("source", "ACTION_STOP") }
                    val ubtEvent = BasePointUbtEvent(event.pointId, event.categoryId)
                    ubtEvent.putBusinessInfo(event.businessInfo)
                    HiUBT.getInstance().track(ubtEvent)
                }
                stopUpdatePosition()
                Logger.log("LocationZXZXLive", "onStartCommand")
                return START_REDELIVER_INTENT
            }
            else -> {
                throw IllegalAccessException("illegal type")
            }
        }
    }

    /**
     * Runs inside coroutineSupport so the config request can suspend. The fields below change only
     * when the coroutine runs, and a null intent falls back to each default.
     */
    private fun preStartCollectPosition(intent: Intent?) {
        // 配置参数
        coroutineSupport.launch {
            mode = intent?.getIntExtra(ACTION_MODE, DEFAULT_MODE_VALUE) ?: DEFAULT_MODE_VALUE
            businessType = intent?.getIntExtra(EXTRA_BUSINESS_TYPE, VehicleBusinessBizType.ECO) ?: VehicleBusinessBizType.ECO
            positionType = intent?.getIntExtra(EXTRA_POSITION_TYPE, VehiclePositionBizType.PAX) ?: VehiclePositionBizType.PAX
            journeyGuids = intent?.getStringArrayListExtra(EXTRA_JOURNEY_GUID)
            journeyProcessing = intent?.getBooleanExtra(EXTRA_JOURNEY_PROCESSING, true) ?: true
            val request = VehiclePositionFrequencyRequest(businessType, positionType)
            val result = VehiclePositionRepository.getPositionFrequencyConfig(request)
            // On success, a null slow or fast pair in the response keeps the current one, while
            // dispatchMode is always replaced.
            if (result is ApiResult.Success) {
                result.data?.let {
                    it.slowFrequency?.run { slowFrequency = this }
                    it.fastFrequency?.run { fastFrequency = this }
                    dispatchMode = it.dispatchMode
                }
            } else {
                // Fallback: PAX gets fast 5 s/5 s and slow 10 s/60 s, DRIVER gets fast 1 s/3 s and
                // slow 5 s/10 s; any other position type keeps the existing values.
                when (positionType) {
                    VehiclePositionBizType.PAX -> {
                        fastFrequency.collect = FAST_COLLECT_SECONDS
                        fastFrequency.upload = FAST_COLLECT_SECONDS

                        slowFrequency.collect = DEFAULT_COLLECT_SECONDS
                        slowFrequency.upload = SLOW_UPLOAD_SECONDS
                    }
                    VehiclePositionBizType.DRIVER -> {
                        fastFrequency.collect = SPARSE_COLLECT_SECONDS
                        fastFrequency.upload = SPARSE_UPLOAD_SECONDS

                        slowFrequency.collect = FALLBACK_COLLECT_SECONDS
                        slowFrequency.upload = DEFAULT_UPLOAD_SECONDS
                    }
                }
            }
            // The previous pair becomes pendingFrequency so applyFrequency can skip the restart
            // when nothing changed. Example: slow 10/60 before and mode FAST with 5/5 now sets the
            // option interval to 5000 ms and restarts both timers.
            pendingFrequency = currentFrequency
            currentFrequency = if (mode == VehicleModeBizType.FAST) fastFrequency else slowFrequency
            applyFrequency()
        }
    }

    /**
     * Copies the newest fix onto the shared entity and launches the insert on IO. gpsTimeStamp is
     * the save time, not the fix time, and msg holds the gap in whole seconds: a fix 12,500 ms old
     * gives delay:12s. If lastLocation or its fix is null, the entity is inserted with the fields
     * from the previous save.
     */
    private fun saveLocation(s: String? = null) {
        currentEntity.apply {
            lastLocation?.let { pair ->
                pair.first?.let { location ->
                    lat = "${location.latitude}"
                    lon = "${location.longitude}"
                    altitude = "${location.altitude}"
                    cityCode = location.cityCode
                    adCode = location.adCode
                    accuracy = "${location.accuracy}"
                    locationType = "${location.locationType}"
                    positionTimeStamp = location.time
                    gpsAccuracyStatus = "${location.gpsAccuracyStatus}"
                    gpsTimeStamp = System.currentTimeMillis()
                    pointType = positionType
                    dispatchMode = this@VehicleUploadLocationService.dispatchMode
                    msg = "delay:${(gpsTimeStamp - location.time) / 1000}s"
                    uploadStatus = 0
                    callbackTimestamp = pair.second
                }
            }
        }
        coroutineSupport.launch(Dispatchers.IO) {
            recordDao.insertRecord(currentEntity)
        }
    }

    /**
     * The option interval is updated only when both a previous and a current pair exist. An
     * identical collect and upload pair returns early, so running timers are not reset. With no
     * previous pair, as on the first start, both timers restart directly and the interval stays as
     * it was.
     */
    private fun applyFrequency() {
        Logger.log("LocationZXZX", "ll->" + businessOption)
        pendingFrequency?.let { pending ->
            currentFrequency?.let {
                businessOption.apply {
                    setInterval(it.collect * 1000)
                }
                if (pending.collect == it.collect && pending.upload == it.upload) {
                    // no need to restart
                    return
                }
            }
        }
        currentFrequency?.run {
            uploadTimer.restart()
            collectTimer.restart()
        }
    }

    /**
     * A fix in lastLocation means a real point. If no callback has arrived yet, or the last one
     * was a failure, the row is built from currentMode instead.
     */
    private fun saveAnyLocation(){
        if(lastLocation?.first != null){
            saveLocation()
        }else{
            saveLocationDefault()
        }
    }

    /**
     * Builds a row from currentMode. In this class the callbacks set only its msg, gpsTimeStamp,
     * cityCode and adCode, so the other fields keep whatever currentMode holds. callbackTimestamp
     * changes only once a callback has arrived.
     */
    private fun saveLocationDefault() {
        currentEntity.apply {
            lat = currentMode.lat
            lon = currentMode.lon
            altitude = currentMode.altitude
            cityCode = currentMode.cityCode
            adCode = currentMode.adCode
            accuracy = currentMode.positionAccuracy
            locationType = currentMode.positionType
            positionTimeStamp = currentMode.gpsTimeStamp
            gpsAccuracyStatus = currentMode.gpsStatus
            gpsTimeStamp = System.currentTimeMillis()
            pointType = positionType
            dispatchMode = this@VehicleUploadLocationService.dispatchMode
            msg = currentMode.msg
            uploadStatus = 0
            lastLocation?.second?.run {
                callbackTimestamp = this
            }
        }
        coroutineSupport.launch(Dispatchers.IO) {
            recordDao.insertRecord(currentEntity)
        }
    }

    /**
     * Uses the channel id from NotificationHelper; onCreate and each command show this same
     * notification.
     */
    private fun buildForegroundNotification(): Notification {
        val builder = NotificationCompat.Builder(this, NotificationHelper.getChannelId())
            .setSmallIcon(AppResourceHelper.getInstance().getSmallIcon())
            .setContentText("行程安全保障中")
            .setWhen(System.currentTimeMillis())
        return builder.build()
    }

    private fun stopUpdatePosition() {
        // The tag passed to stopLocation matches the one used in startLocation.
        LocationManager.getInstance().removeOptionLocationListener(this)
        LocationManager.getInstance().stopLocation("VehicleUploadLocationService")
        // Launched on GlobalScope, so the coroutineSupport cancellation a few lines below does not
        // cancel it.
        GlobalScope.launch(Dispatchers.IO) {
            recordDao.countRecords()
        }
        collectTimer.stop()
        uploadTimer.stop()
        coroutineSupport.cancelJob()
        coroutineSupport.cancel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true removes the notification as the service leaves the foreground.
            stopForeground(true)
        }
        stopSelf()
    }

    private fun startLocationUpdates() {
        LocationManager.getInstance().startLocation(this,"VehicleUploadLocationService")
        LocationManager.getInstance().addOptionLocationListener(this)
    }

    /**
     * Both providers read currentFrequency when called, so a new pair takes effect after the
     * restart in applyFrequency. Before any pair exists, collecting falls back to 5000 ms for
     * every type, and uploading falls back to 5000 ms for PAX and 10,000 ms otherwise.
     */
    private fun initFrequencyTimers() {
        collectTimer.setIntervalProvider {
            currentFrequency?.collect?.times(1000) ?: if (positionType == VehiclePositionBizType.PAX) {
                FAST_COLLECT_SECONDS * 1000
            } else {
                FAST_COLLECT_SECONDS * 1000
            }
        }
        collectTimer.setAction {
            saveAnyLocation()
        }
        uploadTimer.setIntervalProvider {
            currentFrequency?.upload?.times(1000) ?: if (positionType == VehiclePositionBizType.PAX) {
                FAST_COLLECT_SECONDS * 1000
            } else {
                DEFAULT_UPLOAD_SECONDS * 1000
            }
        }
        // uploadPosition launches its own job and returns, so this suspend action does not wait
        // for the request.
        uploadTimer.setSuspendAction {
            uploadPosition()
        }
    }

    /**
     * Reads the stored rows and turns each into one model per journey guid, or into one model when
     * there are no guids. All models go out in a single request. Example: 3 rows and 2 guids give
     * 6 models and 3 ids.
     */
    private suspend fun uploadPosition() {
        coroutineSupport.launch(Dispatchers.IO) {
            val pendingModes = mutableListOf<VehiclePositionMode>()
            val records = recordDao.getPositionRecordByIdAndStatus()
            val ids = mutableListOf<Long>()
            records.forEach {
                if (!journeyGuids.isNullOrEmpty()){
                    journeyGuids?.forEach { guid ->
                        val model = VehiclePositionMode()
                        model.lat = it.lat
                        model.lon = it.lon
                        model.altitude = it.altitude
                        model.cityCode = it.cityCode
                        model.adCode = it.adCode
                        model.positionAccuracy = it.accuracy
                        model.gpsStatus = it.gpsAccuracyStatus
                        model.positionTimeStamp = it.positionTimeStamp
                        model.positionType = it.locationType
                        model.msg = it.msg
                        model.gpsTimeStamp = it.gpsTimeStamp
                        model.paxJourneyGuid = guid
                        model.pointType = it.pointType
                        model.dispatchMode = it.dispatchMode
                        model.pointExtra = VehiclePositionServiceManager.getPointExtra()
                        model.callbackTimestamp = it.callbackTimestamp
                        pendingModes.add(model)
                    }
                }else{
                    val model = VehiclePositionMode()
                    model.lat = it.lat
                    model.lon = it.lon
                    model.altitude = it.altitude
                    model.cityCode = it.cityCode
                    model.adCode = it.adCode
                    model.positionAccuracy = it.accuracy
                    model.gpsStatus = it.gpsAccuracyStatus
                    model.positionTimeStamp = it.positionTimeStamp
                    model.positionType = it.locationType
                    model.msg = it.msg
                    model.gpsTimeStamp = it.gpsTimeStamp
                    model.pointType = it.pointType
                    model.dispatchMode = it.dispatchMode
                    model.pointExtra = VehiclePositionServiceManager.getPointExtra()
                    model.callbackTimestamp = it.callbackTimestamp
                    pendingModes.add(model)
                }
                // Rows are marked 1 in memory here and written back before the request; on failure
                // they are reset to 0 and written back again.
                it.uploadStatus = 1
                ids.add(it.id)
            }
            // With no stored rows, a placeholder holding only city, area, time, msg and callback
            // time is still sent, one per guid, so every cycle makes a request even without rows.
            if(ids.isEmpty()){
                if (!journeyGuids.isNullOrEmpty()){
                    journeyGuids?.forEach { guid ->
                    val model = VehiclePositionMode()
                    model.cityCode = currentMode.cityCode
                    model.adCode = (currentMode.adCode)
                    model.gpsTimeStamp = System.currentTimeMillis()
                    model.paxJourneyGuid = guid
                    model.msg = currentMode.msg
                    lastLocation?.second?.run {
                        model.callbackTimestamp = this
                    }
                        Logger.log("LocationZXZX", "ls list-> "+model.msg)
                    pendingModes.add(model)}
                }else{
                    val model = VehiclePositionMode()
                    model.cityCode = currentMode.cityCode
                    model.adCode = (currentMode.adCode)
                    model.gpsTimeStamp = System.currentTimeMillis()
                    model.msg = currentMode.msg
                    lastLocation?.second?.run {
                        model.callbackTimestamp = this
                    }
                    Logger.log("LocationZXZX", "ls -> "+model.msg)
                    pendingModes.add(model)
                }
            }
            Logger.log("LocationZXZX", "ls -> 上报大小" + pendingModes.size)
            recordDao.updateRecords(records)
            // journeyProcessing picks the order endpoint or the common one; only a success deletes
            // the sent rows by id.
            val result = if (journeyProcessing) VehiclePositionRepository.recordOrderPosition(businessType, pendingModes) else VehiclePositionRepository.recordCommonPosition(businessType,pendingModes)
            if (result is ApiResult.Success){
                recordDao.deleteRecordsByIds(ids)
            }else{
                records.forEach {
                    it.uploadStatus = 0
                }
                recordDao.updateRecords(records)
            }
        }
    }
}
