/*
 * A debug screen that runs one map or location feature, chosen by the integer "type" intent extra
 * (default 1): reverse geocoding of the current position, a nearby POI search, launching
 * navigation through the router, inspecting and clearing the geocode cache, or single, cached or
 * continuous location. onCreate reads the type, updateVisibility shapes the layout for it, and the
 * ok button sends every press through onHandleClick to that type's branch; the delete button acts
 * only for type 3. The radio group sets locateMode, which startLocation reads later, so for type 4
 * the mode must be picked before pressing ok. Continuous location registers the activity itself as
 * an OptionLocationListener, and onDestroy unregisters it and stops location under the same
 * business name.
 */
package com.cytavel.map.test

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.amap.api.location.AMapLocation
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.majia.R
import com.cytavel.map.cache.HLMapCacheManager
import com.cytavel.map.manager.HLMapLbsManager
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.poi.HLPoiQueryParams
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.map.utils.HLMapUtils
import com.cytavel.map.utils.LbsABUtil
import com.cytavel.mapbundle.BackgroundLocationManager
import com.cytavel.mapbundle.BusinessOption
import com.cytavel.mapbundle.LocationListener
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapbundle.OptionLocationListener
import com.cytavel.router.HelloRouter
import com.cytavel.router.listener.OnCompleteListener

import kotlinx.android.synthetic.main.dk_activity_test_navi.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HLNaviTestActivity : AppCompatActivity(), OptionLocationListener {
    /**
     * Set to baseContext in onCreate before any click can happen, and passed to the
     * HLMapLbsManager queries.
     */
    lateinit var mCotext: Context
    /**
     * The coroutine from the most recent reverse-geocode or POI press; type 1 cancels it first if
     * it has not completed.
     */
    private var job: Job? = null
    /**
     * Read once from the intent, defaulting to 1; it decides both the layout in updateVisibility
     * and what the ok and delete buttons do.
     */
    var type = 0
    /**
     * Opened lazily by clearCache or showSavedTip, both under the same file name, so clearing
     * affects what showSavedTip reads.
     */
    private var prefs: SharedPreferences? = null
    /**
     * Holds the last state of the switch shown for type 3 and is copied into
     * HLMapCacheManager.isCacheEnabled.
     */
    private var toastEnabled = false
    /**
     * Stays 0 until a radio button is picked; startLocation treats 1 as single, 2 as cached, and
     * any other value, including 0, as continuous.
     */
    private var locateMode = 0
    /**
     * Counts continuous-location callbacks; it is shown before being incremented, so the first
     * update displays 0.
     */
    private var successCount = 0
    private val coroutineSupport: CoroutineSupport = CoroutineSupport()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCotext = baseContext
        type = intent.getIntExtra("type", 1)
        setContentView(R.layout.dk_activity_test_navi)
        updateVisibility(type)
        okBtn.setOnClickListener {
            onHandleClick(okBtn, type)
        }
        delBtn.setOnClickListener {
            handleActionType(type)
        }
        // Only the three known radio ids change locateMode; when doubleTapCheck.check() returns
        // false the change is ignored and the previous mode stays.
        navGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            private val doubleTapCheck = DoubleTapCheck()
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                if (!doubleTapCheck.check()) {
                    return
                }
                when (checkedId) {
                    R.id.frist_rb -> locateMode = 1
                    R.id.second_rb -> locateMode = 2
                    R.id.three_rb -> locateMode = 3
                }
            }
        })
    }

    /**
     * Types 2 and 7 have no branch here, so pressing ok does nothing for them.
     */
    private fun onHandleClick(button: View, type: Int) {
        when (type) {
            1 -> {
                //逆地址转换
                job?.let {
                    if (!it.isCompleted) {
                        it.cancel()
                    }
                }
                // tips is written through okBtn.post, which queues the update on the view's UI
                // thread whatever thread the coroutine resumes on.
                job = coroutineSupport.launch {
                    val curLatLng = LocationManager.getInstance().currentLatLng
                    val regeocodeQuery = HLReGeoCodeQuery()
                    regeocodeQuery.appKey = "YOUR_APP_KEY"
                    regeocodeQuery.secretKey = "YOUR_SECRET_KEY"
                    regeocodeQuery.reGeoQueryType = "regeo_query_type_gd"
                    // The query point comes from LocationManager's current position at the moment
                    // the coroutine runs, searched within radius 10.
                    regeocodeQuery.point = HLLatLonPoint(curLatLng.latitude, curLatLng.longitude)
                    regeocodeQuery.radius = 10f
                    regeocodeQuery.layLonType = "autonavi"
                    val result = HLMapLbsManager.getReGeoAddress(
                        mCotext,
                        regeocodeQuery
                    )
                    val msg = HLMapUtils.formatRegeo(result)
                    okBtn.post {
                        tips.text = msg
                    }
                }
            }
            0 -> {
                //导航
                startRequest(navGroup.checkedRadioButtonId)
            }
            3 -> {
                //查看缓存
                showSavedTip()
            }
            4 -> {
                //开始定位
                startLocation()
            }
            5 -> {
                //定位结果缓存
                val cache = LocationManager.getInstance().currentAMapLocation
                val result = HLMapUtils.formatLocation(cache)
                tips.text = result
            }
            6 -> {
                //周边搜索
                job = coroutineSupport.launch {
                    val curLatLng = LocationManager.getInstance().currentLatLng
                    val poiQueryParams = HLPoiQueryParams()
                    poiQueryParams.appKey = "YOUR_APP_KEY"
                    poiQueryParams.secretKey = "YOUR_SECRET_KEY"
                    poiQueryParams.longitude = curLatLng.longitude
                    poiQueryParams.latitude = curLatLng.latitude
                    poiQueryParams.distance = 100
                    val result = HLMapLbsManager.getPoiSearchResult(
                        mCotext,
                        poiQueryParams
                    )
                    val msg = HLMapUtils.formatPoi(result!!)
                    okBtn.post {
                        tips.text = msg
                    }
                }
            }
            9 -> {
                showNotReadyToast()
            }
            8 -> {
                showNotReadyToast()
            }
        }
    }

    /**
     * Only type 3 gives the delete button an action; every other type leaves it inert.
     */
    private fun handleActionType(type: Int) {
        when (type) {
            3 -> {
                //清空缓存
                clearCache()
            }
        }
    }

    /**
     * Types 1, 2, 5 and 6 hide the same three panels; type 3 also reveals the delete button, info
     * text and cache switch, and type 4 relabels the radio buttons for the location modes.
     */
    private fun updateVisibility(type: Int) {
        when (type) {
            0 -> {
                navGroup.visibility = View.VISIBLE
            }
            1 -> {
                navGroup.visibility = View.INVISIBLE
                lv_input.visibility = View.INVISIBLE
                lv_btn_panel.visibility = View.INVISIBLE
            }
            2 -> {
                navGroup.visibility = View.INVISIBLE
                lv_input.visibility = View.INVISIBLE
                lv_btn_panel.visibility = View.INVISIBLE
            }
            3 -> {
                navGroup.visibility = View.INVISIBLE
                lv_input.visibility = View.INVISIBLE
                lv_btn_panel.visibility = View.INVISIBLE
                delBtn.visibility = View.VISIBLE
                info.visibility = View.VISIBLE
                okBtn.text = "查看缓存"
                switch_toast.visibility = View.VISIBLE
                // The initial state is set before the listener is attached, so this assignment
                // does not write back into HLMapCacheManager.
                switch_toast.isChecked = HLMapCacheManager.isCacheEnabled
                switch_toast.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    private val doubleTapCheck = DoubleTapCheck()
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        if (!doubleTapCheck.check()) {
                            return
                        }
                        toastEnabled = isChecked
                        HLMapCacheManager.isCacheEnabled = toastEnabled
                    }
                })
                // Filled once when the layout is built; clearCache refreshes it again after
                // emptying.
                refreshCacheInfo()
            }
            4 -> {
                navGroup.visibility = View.VISIBLE
                // The relabelling matches locateMode: first button 1 single, second 2 cached,
                // third 3 continuous.
                navGroup.findViewById<RadioButton>(R.id.second_rb).text = "缓存定位"
                navGroup.findViewById<RadioButton>(R.id.frist_rb).text = "单次定位"
                navGroup.findViewById<RadioButton>(R.id.three_rb).text = "持续定位"
                lv_input.visibility = View.INVISIBLE
                info.visibility = View.VISIBLE
                lv_btn_panel.visibility = View.INVISIBLE
            }
            5 -> {
                navGroup.visibility = View.INVISIBLE
                lv_input.visibility = View.INVISIBLE
                lv_btn_panel.visibility = View.INVISIBLE
            }
            6 -> {
                //周边搜索
                navGroup.visibility = View.INVISIBLE
                lv_input.visibility = View.INVISIBLE
                lv_btn_panel.visibility = View.INVISIBLE
            }
            7 -> {
                navGroup.visibility = View.INVISIBLE
                lv_btn_panel.visibility = View.INVISIBLE
                tips.visibility = View.VISIBLE
            }
            8 -> {
                navGroup.visibility = View.INVISIBLE
                lv_btn_panel.visibility = View.INVISIBLE
                tips.visibility = View.VISIBLE
            }
        }
    }

    private fun showNotReadyToast() {
        Toast.makeText(this, "拼命开发中... 马上就来", Toast.LENGTH_SHORT)
            .show()
    }

    private fun startRequest(checkedID: Int) {
        val fromLat = etStartLat.text.toString().toDoubleOrNull()
        val fromLon = etStartLon.text.toString().toDoubleOrNull()
        val toLat = etEndLat.text.toString().toDoubleOrNull()
        val toLon = etEndLon.text.toString().toDoubleOrNull()

        val uriRequest = HelloRouter.build(this, "/hlmap_driver_navigation")
        fromLat?.let {
            uriRequest.putExtra("fromLat", fromLat)
        }
        fromLon?.let {
            uriRequest.putExtra("fromLon", it)
        }
        toLat?.let {
            uriRequest.putExtra("toLat", it)
        }
        toLon?.let {
            uriRequest.putExtra("toLon", it)
        }
        // The request is started with an empty completion listener, so nothing here reacts to the
        // navigation result.
        uriRequest.onComplete(object : OnCompleteListener {
        }).start()
    }

    /**
     * Joins pool size, AB switch, AB cache size and geohash with "; " into the info view; the AB
     * config is loaded separately for size and geohash.
     */
    private fun refreshCacheInfo() {
        val result = StringBuilder()

        val size = HLMapCacheManager.cacheManager.lruCache.size()
        result.append("当前缓存池大小：$size")
        result.append("; ")
        result.append("AB开关：${HLMapCacheManager.isAbEnabled(this)}")
            .append("; ")
        result.append("AB配置的size大小：${LbsABUtil.loadGeoCodeCacheConfigWithSize(this).cacheSize}")
        result.append("; ")
        result.append("GEOHASH:" + LbsABUtil.loadGeoCodeCacheConfigWithSize(this).geohash)

        info.text = result.toString()
    }

    private fun clearCache() {
        // The in-memory LRU pool is evicted first, then the prefs file, so both cache layers are
        // emptied before the info refresh.
        HLMapCacheManager.cacheManager.lruCache?.evictAll()

        if (prefs == null) {
            prefs = application.getSharedPreferences("regeocode_sp_filename_new", Context.MODE_PRIVATE)
        }

        prefs?.let {
            // clear() removes every key in this prefs file, including the one showSavedTip reads.
            it.edit().apply {
                clear()
                commit()
                apply()
            }
        }

        // The refresh makes the info view show the pool size after eviction.
        tips.text = "清空成功"
        refreshCacheInfo()
    }

    private fun showSavedTip() {
        if (prefs == null) {
            prefs = application.getSharedPreferences("regeocode_sp_filename_new", Context.MODE_PRIVATE)
        }

        prefs?.let {
            // A missing key yields "", which blanks tips instead of leaving old text.
            val tip = it.getString("regeocode_sp_keyname_new", "")
            tips.text = tip
        }
    }

    private fun startLocation() {
        when (locateMode) {
            1 -> {
                // A single request whose callbacks write tips; a null location on success leaves
                // tips unchanged.
                LocationManager.getInstance()
                    .getOnceLocation(this, object : LocationListener {
                        override fun onLocationSuccess(location: AMapLocation?) {
                            location?.let {
                                val msg = HLMapUtils.formatLocation(it)
                                tips.text = msg
                            }
                        }

                        override fun onLocationFail(error: Int, msg: String) {
                            tips.text = msg
                        }
                    })
            }
            2 -> {
                // A null cached location falls to the run block and shows the no-cache message.
                LocationManager.getInstance().currentAMapLocation?.let {
                    val msg = HLMapUtils.formatLocation(it)
                    okBtn.post {
                        tips.text = msg
                    }
                } ?: run {
                    tips.text = "当前没有定位成功的缓存"
                }
            }
            else -> {
                startBackgroundLocation()
            }
        }
    }

    private fun startBackgroundLocation() {
        // Removing before adding lets the continuous option be pressed again without a second add
        // of this listener following the first.
        LocationManager.getInstance().removeOptionLocationListener(this)
        LocationManager.getInstance().addOptionLocationListener(this)
        // The same name appears in getBusinessOption and in stopLocation inside onDestroy, tying
        // start, option and stop to one business.
        val bundleName = "HL_map_debug"
        BackgroundLocationManager.addBusinessWhiteList(bundleName)
        LocationManager.getInstance().startLocation(this, bundleName)
        BackgroundLocationManager.addBusinessWhiteList(bundleName)
    }

    /**
     * Supplies the debug business name together with the value 10000 to LocationManager.
     */
    override fun getBusinessOption(): BusinessOption? {
        return BusinessOption("HL_map_debug", 10000)
    }

    /**
     * Unregistering and stopping under "HL_map_debug" ends the continuous updates started by
     * startBackgroundLocation.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocationManager.getInstance().removeOptionLocationListener(this)
        LocationManager.getInstance().stopLocation("HL_map_debug")
    }

    /**
     * Continuous-location failures show the returned log text in tips.
     */
    override fun onLocationFail(code: Int, log: String) {
        tips.text = log
    }

    /**
     * Each update formats the location into tips, then shows and records the count before
     * incrementing; the first callback shows 0, the second 1.
     */
    override fun onLocationSuccess(location: AMapLocation?) {
        location?.let {
            val msg = HLMapUtils.formatLocation(it)
            tips.text = msg
        }
        Toast.makeText(this, "成功次数：${successCount}", Toast.LENGTH_SHORT).show()
        info.text = "持续成功次数：${successCount}"
        successCount++
    }
}
