/*
 * Manages the tab list of a main screen, along with the permission flow and location startup that
 * decide when those tabs are reloaded or location starts. Permission callbacks write a state code
 * into tabState: 1 means start locating and 0 means reload the tabs. A remote tab config decides
 * whether the ride tab is added or removed. tabs starts with a single driver tab, and every change
 * goes through toggleRideTab, which renames the first tab based on how many tabs remain. Location
 * callbacks only flip locationReady, and the chosen business type is persisted through SPHandle.
 */
package com.cytavel.atlas.business.tab

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.amap.api.location.AMapLocation
import com.cytavel.atlas.business.tab.config.SpConfig
import com.cytavel.atlas.business.tab.model.TabItemModel
import com.cytavel.atlas.business.tab.repo.TabRepo
import com.cytavel.atlas.business.tab.ubt.TabMainFragmentUbt
import com.cytavel.atlas.business.tab.utils.LocationChangeListener
import com.cytavel.atlas.business.tab.utils.LocationUtils
import com.cytavel.atlas.utils.DriverAppNecessaryPermissionDelegate
import com.cytavel.atlas.utils.PermissionCheckUtil
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapbundle.LocationManagerUtil
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.homepage.IHomepagePermissionService
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TabMainActivityViewModel(val context: Context, val ubt: TabMainFragmentUbt) : ViewModel(),
    LocationChangeListener {

    /**
     * -1 is neither 1 (start locating) nor 0 (reload the tabs), so nothing happens until a permission result sets it.
     */
    val tabState = MutableLiveData(-1)
    /**
     * createDriverTab runs during construction, so an exposure event for the driver tab is sent as
     * soon as the view model exists.
     */
    val tabs = MutableLiveData(mutableListOf(createDriverTab()))
    val locationReady = MutableLiveData(false)

    val spHandle: SPHandle by lazy { SPHandle.getInstance(context) }
    var locating = false
    /**
     * Registers this view model as the listener, so location results reach onLocationChanged and
     * onLocationError.
     */
    val locationUtils = LocationUtils(WeakReference(context)).apply { setChangeListener(this@TabMainActivityViewModel) }

    val savedBusinessType: String get() = spHandle.getString(SpConfig.tabTypeKey, BUSINESS_TYPE_DRIVER)

    /**
     * size is read before any add. A one-item list gets the first name and a two-item list the
     * second. An empty list gets a driver tab added, and that tab still takes the second name
     * because size was 0.
     */
    private fun normalizeTabs(items: MutableList<TabItemModel>?) {
        val size = items?.size ?: 0
        if (size == 0) {
            items?.add(createDriverTab())
        }
        items?.get(0)?.tabName = if (size == 1) "悠途拼车" else "顺风车"
    }

    /**
     * Ride-tab presence is checked against tabs.value, not currentItems. Enabling mutates and
     * returns the same list instance. Disabling returns a new filtered list, so [driver, ride]
     * becomes [driver] and is renamed to the single-tab name.
     */
    fun toggleRideTab(isRideTabEnabled: Boolean, currentItems: MutableList<TabItemModel>?): MutableList<TabItemModel>? {
        var resultItems = currentItems
        if (isRideTabEnabled) {
            if (hasTabOfType(rideBusinessType)) return currentItems
            ubt.tabExpose(rideBusinessType)
            currentItems?.add(TabItemModel().apply { businessType = rideBusinessType; tabName = "打车" })
        } else {
            if (!hasTabOfType(rideBusinessType)) return currentItems
            resultItems = currentItems?.filter { it.businessType != rideBusinessType } as MutableList<TabItemModel>
        }
        normalizeTabs(resultItems)
        return resultItems
    }
    override fun onLocationChanged(location: AMapLocation, isLocationChanged: Boolean) {
        locationReady.value = true
    }

    override fun onLocationError(error: Int?, reason: String?) {
        locationReady.value = false
    }

    /**
     * Returns false when tabs holds null.
     */
    fun hasTabOfType(type: String) = tabs.value?.any { it.businessType == type } ?: false

    fun saveBusinessType(type: String?) {
        // With exactly one tab, the write happens only if the type already equals the saved value.
        // A null type is stored as the driver type.
        if ((tabs.value?.size ?: 0) == 1 && type != savedBusinessType) return
        spHandle.putString(SpConfig.tabTypeKey, type ?: BUSINESS_TYPE_DRIVER)
    }

    /**
     * Returns the first matching index, or the last index if nothing matches. With [driver, ride]
     * and type "3", this gives 1. An empty list gives 0.
     */
    fun indexOfType(type: String): Int {
        var result = 0
        tabs.value?.let { items ->
            result = items.indices.firstOrNull { items[it].businessType == type || it == items.size - 1 } ?: 0
        }
        return result
    }

    fun requestPermissions() {
        // Nothing is requested until the permission explanation has been shown.
        if (!PermissionCheckUtil.hasShownPermissionExplain(context)) return

        // The services are looked up once and shared by every callback below.
        val permissionServices = HelloRouter.getServices(IHomepagePermissionService::class.java)
        val manager = DriverAppNecessaryPermissionDelegate(
            context,
            object : DriverAppNecessaryPermissionDelegate.PermissionCallback {
                override fun onPermissionGranted() {
                    permissionServices?.forEach { it.onAllHomePermissionAllowed(context) }
                    tabState.value = 1
                }

                override fun onPermissionDenied() {
                    permissionServices?.forEach { it.onUserDenied(context) }
                }
            },
            object : DriverAppNecessaryPermissionDelegate.RefreshDataPermissionCallback {
                override fun onGranted() {
                    tabState.value = 1
                }

                override fun onDenied() {}
            }
        )
        manager.setHomePermissionListener(object : DriverAppNecessaryPermissionDelegate.HomePermissionListener() {
            override fun onExternalStorageAllowed() {
                permissionServices?.forEach { it.onExternalStoragePermissionAllowed(context) }
            }

            override fun onExternalStorageDenied() {
                permissionServices?.forEach { it.onExternalStoragePermissionDenied(context) }
            }

            override fun onPhoneStateAllowed() {
                permissionServices?.forEach { it.onPhoneStatePermissionAllowed(context) }
            }

            override fun onPhoneStateDenied() {
                permissionServices?.forEach { it.onPhoneStatePermissionDenied(context) }
            }

            override fun onLocationAllowed() {
                permissionServices?.forEach { it.onLocationPermissionAllowed(context) }
            }

            override fun onLocationDenied() {
                permissionServices?.forEach { it.onLocationPermissionDenied(context) }
                // A denied location permission sets state 0 (reload the tabs), while a full grant
                // sets 1 (start locating).
                tabState.value = 0
            }
        })
        // Every listener above must be attached before this call.
        manager.requestPermissions()
    }

    fun startLocationIfNeeded() {
        // Locates only when permission exists and LocationManager has no city code yet.
        if (LocationManagerUtil.hasLocationPermission(context) && TextUtils.isEmpty(LocationManager.getInstance().cityCode)) {
            locating = true
            startLocation()
        }
    }

    /**
     * Each call sends another exposure event before building the tab.
     */
    fun createDriverTab() = ubt.tabExpose(BUSINESS_TYPE_DRIVER).let {
        TabItemModel().apply { businessType = BUSINESS_TYPE_DRIVER; tabName = "悠途拼车" }
    }

    fun loadEcoDriverTabs() {
        viewModelScope.launch {
            // The coroutine resumes on viewModelScope's main dispatcher, so tabs.value can be set
            // directly. A failed fetch is treated the same as a disabled switch and removes the
            // ride tab.
            val result = TabRepo.fetchEcoTabConfig()
            val currentItems = tabs.value
            tabs.value = if (result.isSuccess) {
                toggleRideTab(result.data?.ecoDriverTabSwitch == true, currentItems)
            } else {
                toggleRideTab(false, currentItems)
            }
        }
    }

    fun startLocation() {
        // Start is forced onto the main thread.
        viewModelScope.launch(Dispatchers.Main) { locationUtils.start() }
    }

    /**
     * A non-empty stored user id counts as cached data.
     */
    fun hasCachedData(): Boolean = !TextUtils.isEmpty(DBAccessor.getInstance().userAccessor.userId)

    // Clears the city code cached in LocationManager's private preferences.
    @Throws(ClassNotFoundException::class, NoSuchFieldException::class, IllegalAccessException::class)
    fun clearLastCityCode() {
        // Reaches the private sharedPreferences field by reflection and overwrites lastCityCode.
        // commit writes synchronously, and a non-SharedPreferences value is silently skipped.
        val sharedPreferencesField = Class.forName("com.cytavel.mapbundle.LocationManager").getDeclaredField("sharedPreferences")
        sharedPreferencesField.setAccessible(true)
        (sharedPreferencesField.get(LocationManager.getInstance()) as? SharedPreferences)?.edit()?.putString("lastCityCode", "")?.commit()
    }

    companion object {
        const val BUSINESS_TYPE_DRIVER = "1"
        const val rideBusinessType = "2"
        const val otherBusinessType = "3"
        const val tabCode201 = "201"
        const val tabCode202 = "202"
        const val driverTabIndex = 0
        const val rideTabIndex = 1
    }
}
