package com.cytavel.map.navigator.drive

import android.app.Application
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The driver's navigation preferences as the settings page keeps them: route preferences (0 avoid congestion,
 * 1 avoid tolls, 2 avoid highways, 3 highways first), broadcast mode (0 detailed, 1 concise, 2 mute), auto zoom,
 * tracking mode (0 car up, 1 north up) and day/night (0 auto, 1 day, 2 night).
 */
class HLNaviSettingModel(
    var drivingStrategy: List<Int> = emptyList(),
    var broadcastMode: Int = 0,
    var autoZoomMap: Boolean = true,
    var trackingMode: Int = 0,
    var mapViewModeType: Int = 0
)

/** Reads the preferences the settings page writes (SharedPreferences [PREFS]). */
class HLCarNaviSettingManager private constructor(private val app: Application) {
    private var cached: HLNaviSettingModel? = null

    /** The preferences; [refresh] reads them again instead of giving the last read. */
    suspend fun load(refresh: Boolean): HLNaviSettingModel {
        cached?.takeIf { !refresh }?.let { return it }
        return withContext(Dispatchers.IO) {
            val sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            HLNaviSettingModel(
                sp.getString(KEY_STRATEGY, "")!!.split(',').mapNotNull { it.trim().toIntOrNull() },
                sp.getInt(KEY_BROADCAST, 0),
                sp.getBoolean(KEY_AUTO_ZOOM, true),
                sp.getInt(KEY_TRACKING, 0),
                sp.getInt(KEY_MAP_MODE, 0)
            )
        }.also { cached = it }
    }

    companion object {
        const val PREFS = "hl_navi_settings"
        const val KEY_STRATEGY = "drivingStrategy"
        const val KEY_BROADCAST = "broadcastMode"
        const val KEY_AUTO_ZOOM = "autoZoomMap"
        const val KEY_TRACKING = "trackingMode"
        const val KEY_MAP_MODE = "mapViewModeType"

        @Volatile
        private var instance: HLCarNaviSettingManager? = null

        fun obtain(app: Application): HLCarNaviSettingManager =
            instance ?: synchronized(this) { instance ?: HLCarNaviSettingManager(app).also { instance = it } }
    }
}

/** Tells the drive page when a finger goes down on and comes up from the map. */
class GDMapTouchManager {
    private val downListeners = mutableListOf<() -> Unit>()
    private val upListeners = mutableListOf<() -> Unit>()

    fun addTouchDownListener(listener: () -> Unit) { if (listener !in downListeners) downListeners.add(listener) }
    fun removeTouchDownListener(listener: () -> Unit) { downListeners.remove(listener) }
    fun addTouchUpListener(listener: () -> Unit) { if (listener !in upListeners) upListeners.add(listener) }
    fun removeTouchUpListener(listener: () -> Unit) { upListeners.remove(listener) }

    fun onTouch(event: android.view.MotionEvent) {
        when (event.actionMasked) {
            android.view.MotionEvent.ACTION_DOWN -> downListeners.toList().forEach { it() }
            android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> upListeners.toList().forEach { it() }
        }
    }

    fun release() {
        downListeners.clear()
        upListeners.clear()
    }
}
