/*
 * Opens a point-of-interest search or map-pick page and suspends until the chosen address comes
 * back as an Intent. A DynamicBuilder holds the page settings and creates the PoiPageStarter
 * fragment. searchPoi writes its arguments into that builder, attaches the fragment to the host
 * activity or fragment, and builds a PoiModuleConfig. It then either calls the POI service (when
 * an AB check passes) or starts SearchAddrActivity for a result. Both paths end in sendResult,
 * which feeds the channel that openPoiSearchPage waits on, so one result is delivered per receive.
 */
package com.cytavel.mapcommon.poi

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.magiccube.utils.hasText
import com.cytavel.mapbundle.LocationManager
import com.cytavel.middle.poi_bundle.bizsupport.DefaultPoiChangerListener
import com.cytavel.middle.poi_bundle.search.model.AreaInfo
import com.cytavel.middle.poi_bundle.search.model.PoiCityInfo
import com.cytavel.middle.poi_bundle.search.model.PoiInputInfo
import com.cytavel.middle.poi_bundle.search.model.PoiModuleConfig
import com.cytavel.middle.poi_bundle.search.view.SearchAddrActivity
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem
import com.cytavel.servicepoi.HLPHPOIServiceManager
import com.cytavel.servicepoi.model.HLPHPOIAddress
import java.io.Serializable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class PoiPageStarter : Fragment() {

    companion object {
        /**
         * Extra keys of the Intent that buildResultIntent returns; callers read the
         * SearchResultItem and the map flag under these names.
         */
        private const val KEY_SEARCH_RESULT = "key.search.result"

        private const val KEY_IS_FROM_MAP = "key.search.is.from.map"

        /**
         * Adds only the arguments that are non-null, each under a fixed key, so calling it with no
         * arguments yields an empty map.
         */
        fun createUbtParams(
            applicationSituation: String? = null,
            userRole: String? = null,
            searchType: String? = null,
            businessName: String? = null
        ): Map<String, String> {
            val ubtParams = HashMap<String, String>()
            applicationSituation?.let { ubtParams["application_situation"] = it }
            userRole?.let { ubtParams["user_role"] = it }
            searchType?.let { ubtParams["search_type"] = it }
            businessName?.let { ubtParams["business_name"] = it }
            return ubtParams
        }

        /**
         * Experiment key, name and the version id that marks the tested variant, for two
         * experiments; isPoiAbTestVariant uses the first three and isSecondAbTestVariant the last
         * three.
         */
        private const val AB_KEY_1 = "202309201626559887"
        private const val AB_NAME_1 = "202309201631339633"
        private const val AB_VERSION_1 = "202309201631340245"
        private const val AB_KEY_2 = "202310121517079611"
        private const val AB_NAME_2 = "202310121517082587"
        private const val AB_VERSION_2 = "202310121517083310"

        const val PAGE_TYPE_0 = 0
        const val PAGE_TYPE_1 = 1
        const val PAGE_TYPE_2 = 2
        const val PAGE_TYPE_3 = 3

        const val FLAG_TRUE = "1"
        const val FLAG_FALSE = "0"

        const val SELECT_1 = 1
        const val SELECT_2 = 2
        const val SELECT_3 = 3
        const val SELECT_4 = 4
        const val SELECT_8 = 8

        const val MODE_1 = 1
        const val MODE_2 = 2
        const val MODE_3 = 3
        const val MODE_4 = 4
        const val MODE_5 = 5
        const val MODE_9 = 9
        const val MODE_10 = 10

        const val TYPE_1 = 1
        const val TYPE_2 = 2
        const val TYPE_3 = 3
    }

    /**
     * Mutable settings shared with the fragment built from it; searchPoi overwrites most of these
     * fields before each search, but leaves activity, fragment and cityLevel as they were.
     */
    class DynamicBuilder {
        var activity: AppCompatActivity? = null
        var fragment: Fragment? = null
        var pageType: Int? = null
        /**
         * Default city has empty name and code and zero coordinates, so isValidCity rejects it and
         * openPoi gets no start address.
         */
        var poiCityInfo: PoiCityInfo = PoiCityInfo("", "", 0.0, 0.0, "")
        var poiInputInfo: PoiInputInfo = PoiInputInfo("", "")
        var searchType: Int? = null
        var businessName: Int? = null
        var cityLevel: Int? = null
        var ubtParams: Map<String, String>? = null

        var showLocationMode: Boolean? = null
        var showCommonMode: Boolean? = null
        var showRecommendList: Boolean? = null
        /**
         * Unlike the other flags this starts as false rather than null; openPoiSearchPage only
         * takes the carpool activity path when it is exactly true.
         */
        var carPool: Boolean? = false

        var mapAreaInfoList: List<AreaInfo>? = null

        var startAreaInfoList: List<AreaInfo>? = null
        var endAreaInfoList: List<AreaInfo>? = null

        fun withActivity(activity: AppCompatActivity): DynamicBuilder {
            this.activity = activity
            return this
        }

        fun withFragment(fragment: Fragment): DynamicBuilder {
            this.fragment = fragment
            return this
        }

        fun withPoiCityInfo(defCityInfo: PoiCityInfo): DynamicBuilder {
            this.poiCityInfo = defCityInfo
            return this
        }

        fun withPoiInputInfo(poiInputInfo: PoiInputInfo): DynamicBuilder {
            this.poiInputInfo = poiInputInfo
            return this
        }

        fun withUbtParams(ubtParams: Map<String, String>?): DynamicBuilder {
            this.ubtParams = ubtParams
            return this
        }

        fun withStartAreaInfoList(startAreaInfoList: List<AreaInfo>?): DynamicBuilder {
            this.startAreaInfoList = startAreaInfoList
            return this
        }

        fun withEndAreaInfoList(endAreaInfoList: List<AreaInfo>?): DynamicBuilder {
            this.endAreaInfoList = endAreaInfoList
            return this
        }

        fun withMapAreaInfoList(mapAreaInfoList: List<AreaInfo>?): DynamicBuilder {
            this.mapAreaInfoList = mapAreaInfoList
            return this
        }

        fun withPageType(pageType: Int?): DynamicBuilder {
            this.pageType = pageType
            return this
        }

        fun withSearchType(searchType: Int?): DynamicBuilder {
            this.searchType = searchType
            return this
        }

        fun withBusinessName(businessName: Int?): DynamicBuilder {
            this.businessName = businessName
            return this
        }

        fun withCarPool(carPool: Boolean?): DynamicBuilder {
            this.carPool = carPool
            return this
        }

        fun withShowLocationMode(showLocationMode: Boolean?): DynamicBuilder {
            this.showLocationMode = showLocationMode
            return this
        }

        fun withShowCommonMode(showCommonMode: Boolean?): DynamicBuilder {
            this.showCommonMode = showCommonMode
            return this
        }

        fun withShowRecommendList(showRecommendList: Boolean?): DynamicBuilder {
            this.showRecommendList = showRecommendList
            return this
        }

        /**
         * The new fragment holds this same builder object, so later searchPoi calls write their
         * settings into it.
         */
        fun build(): PoiPageStarter {
            return PoiPageStarter().apply {
                this.dynamicBuilder = this@DynamicBuilder
            }
        }
    }

    /**
     * A null address yields a null Intent, which the caller receives the same way as a cancelled
     * page.
     */
    private fun buildResultIntent(current: HLPHPOIAddress?): Intent? {
        if (current == null) {
            return null
        }
        return Intent().apply {
            // Null strings become empty strings, and distance is parsed as an Int, so "120" gives
            // 120 while "1.5" or null gives 0; isSameRegion compares the address city code with
            // the current location's city code.
            putExtra(
                KEY_SEARCH_RESULT,
                SearchResultItem(
                    addr = current.longAddr ?: "",
                    detailAddr = current.shortAddr ?: "",
                    distance = current.distance?.toIntOrNull() ?: 0,
                    poiLon = current.longitude ?: "",
                    poiLat = current.latitude ?: "",
                    adCode = current.adCode ?: "",
                    adName = current.adName ?: "",
                    cityCode = current.cityCode ?: "",
                    cityName = current.cityName ?: "",
                    poiType = current.poiType ?: "",
                    poiId = current.poiId ?: "",
                    isSameRegion = current.cityCode == LocationManager.getInstance().getCityCode(),
                    recommend = current.recommend,
                    tag = current.businessArea ?: "",
                    addrType = current.addrType
                ) as Serializable
            )
            putExtra(KEY_IS_FROM_MAP, current.isFromMap)
        }
    }

    /**
     * Set only through DynamicBuilder.build; calling searchPoi on an instance created any other
     * way throws because this lateinit is unset.
     */
    lateinit var dynamicBuilder: DynamicBuilder
        private set

    /**
     * A default Channel has no buffer, so each send in sendResult suspends until openPoiSearchPage
     * calls receive.
     */
    private val channel by lazy { Channel<Intent?>() }

    /**
     * Matched in onActivityResult so that only results of the pages started here reach the
     * channel.
     */
    private val activityRequestCode = 241

    fun isSearchEnabled(): Boolean {
        return true
    }

    /**
     * Returns an address only for a valid city; for example a city with longitude 0.0 fails
     * isValidCity and openPoi is called with a null address.
     */
    private fun buildAddressFromCity(city: PoiCityInfo?): HLPHPOIAddress? {
        if (isValidCity(city)) {
            return HLPHPOIAddress(
                cityCode = city?.cityCode,
                cityName = city?.cityName,
                adName = city?.poiName,
                longitude = city?.poiLon.toString(),
                latitude = city?.poiLat.toString()
            )
        } else {
            return null
        }
    }

    /**
     * Search type TYPE_2 gets one fixed hint; any other type, including null, gets the other.
     */
    private fun originHint(searchType: Int?): String {
        return when (searchType) {
            TYPE_2 -> {
                "你要去哪儿"
            }

            else -> {
                "从哪儿出发"
            }
        }
    }

    fun release() {
    }

    /**
     * Forwards only business name, search type and ubt params from the config; the city info is
     * not passed on this path.
     */
    private fun openMapSelect(
        context: Context,
        poiModuleConfig: PoiModuleConfig,
        callback: (HLPHPOIAddress) -> Unit
    ) {
        HLPHPOIServiceManager.poiBusinessService.poiMethodService.openMapSelectPoi(
            context,
            poiModuleConfig.poiInitConfig.businessName,
            poiModuleConfig.poiInitConfig.searchType,
            poiModuleConfig.poiInitConfig.ubtParams,
            callback
        )
    }

    /**
     * Passes the config's city as the initial address, or null when the city is not valid, plus
     * the pick-up flag chosen in dispatchPoiOpen.
     */
    private fun openPoi(
        context: Context,
        isPickUp: Boolean,
        poiModuleConfig: PoiModuleConfig,
        callback: (HLPHPOIAddress) -> Unit
    ) {
        HLPHPOIServiceManager.poiBusinessService.poiMethodService.openPoi(
            context,
            poiModuleConfig.poiInitConfig.businessName,
            poiModuleConfig.poiInitConfig.searchType,
            buildAddressFromCity(
                city = poiModuleConfig.poiInitConfig.poiCityInfo
            ),
            isPickUp,
            poiModuleConfig.poiInitConfig.ubtParams,
            callback
        )
    }

    /**
     * Sends on lifecycleScope because send suspends until the awaiting receive takes the value;
     * the coroutine is tied to the fragment's lifecycle.
     */
    private fun sendResult(data: Intent?) {
        lifecycleScope.launch {
            channel.send(data)
        }
    }

    private fun dispatchPoiOpen(
        poiModuleConfig: PoiModuleConfig,
        callback: (HLPHPOIAddress) -> Unit
    ) {
        // Without an attached context no page is opened and nothing is sent.
        val context = this@PoiPageStarter.context ?: return
        // Only page types 0, 1 and 2 open a page; any other type sends a null result. Type 1 opens
        // as pick-up and type 2 does not.
        when (poiModuleConfig.poiInitConfig.pageType) {
            PAGE_TYPE_0 -> {
                openMapSelect(
                    context,
                    poiModuleConfig,
                    callback
                )
            }

            PAGE_TYPE_1 -> {
                openPoi(
                    context,
                    true,
                    poiModuleConfig,
                    callback
                )
            }

            PAGE_TYPE_2 -> {
                openPoi(
                    context,
                    false,
                    poiModuleConfig,
                    callback
                )
            }

            else -> {
                sendResult(null)
            }
        }
    }

    /**
     * forcePoiAb makes the first experiment decide; otherwise the business name picks the
     * experiment.
     */
    private fun shouldUseAbTest(
        forcePoiAb: Boolean,
        businessName: Int
    ): Boolean {
        return if (forcePoiAb) {
            isPoiAbTestVariant()
        } else {
            // For example a null businessName becomes 1 in openPoiSearchPage, so it is MODE_1 and
            // the second experiment decides; MODE_9 or MODE_10 use the first; any other value
            // skips the AB path.
            when (businessName) {
                MODE_1 -> {
                    isSecondAbTestVariant()
                }
                MODE_9,
                MODE_10 -> {
                    isPoiAbTestVariant()
                }
                else -> {
                    false
                }
            }
        }
    }

    /**
     * Both coordinates must be strictly positive and both name and code must pass hasText; a city
     * at 0.0 or with negative coordinates is rejected.
     */
    private fun isValidCity(city: PoiCityInfo?): Boolean =
        city != null &&
            city.cityName.hasText() &&
            city.cityCode.hasText() &&
            city.poiLon > 0.0 &&
            city.poiLat > 0.0

    /**
     * Adds this fragment with no view or tag so that lifecycleScope, context and onActivityResult
     * work; a second call returns early once it is added.
     */
    private fun attachToHost() {
        try {
            if (this@PoiPageStarter.isAdded) {
                return
            }
            // The activity's fragment manager is tried first; the elvis branch runs only when the
            // activity chain yields null, in which case the host fragment's child manager is used.
            // Any exception is printed and swallowed.
            dynamicBuilder.activity?.supportFragmentManager?.beginTransaction()?.add(this, null)?.commitNowAllowingStateLoss()
                ?: run {
                    dynamicBuilder.fragment?.childFragmentManager?.beginTransaction()?.add(this, null)
                        ?.commitNowAllowingStateLoss()
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false when the fragment has no context; otherwise true only if the returned version
     * id equals AB_VERSION_1.
     */
    private fun isPoiAbTestVariant(): Boolean {
        val context = this.context ?: return false
        val abTestResponse = CytaVelAbTest.getInstance().getAbTestInfo(
            context,
            AB_KEY_1,
            AB_NAME_1
        )
        return abTestResponse.versionID == AB_VERSION_1
    }

    private fun isSecondAbTestVariant(): Boolean {
        val context = this.context ?: return false
        val abTestResponse = CytaVelAbTest.getInstance().getAbTestInfo(
            context,
            AB_KEY_2,
            AB_NAME_2
        )
        return abTestResponse.versionID == AB_VERSION_2
    }

    /**
     * Attaches the fragment, builds the config from the builder, opens one of three pages, then
     * suspends on the channel until a result Intent or null arrives.
     */
    private suspend fun openPoiSearchPage(
        forcePoiAb: Boolean = false
    ): Intent? {
        attachToHost()
        // Missing builder values fall back here: page type PAGE_TYPE_0, city level, search type
        // and business name 1, an empty ubt map and false for every flag.
        val poiModuleConfig = PoiModuleConfig.Builder()
            .setPageType(dynamicBuilder.pageType ?: PAGE_TYPE_0)
            .setCityLevel(dynamicBuilder.cityLevel ?: 1)
            .setPoiChangerListener(DefaultPoiChangerListener(dynamicBuilder.searchType ?: 1, lifecycleScope))
            .setPoiCityInfo(dynamicBuilder.poiCityInfo)
            .setSearchType(dynamicBuilder.searchType ?: 1)
            .setBusinessName(dynamicBuilder.businessName ?: 1)
            .setPoiInputInfo(dynamicBuilder.poiInputInfo)
            .setUbtParams(dynamicBuilder.ubtParams ?: emptyMap())
            .setShowLocationMode(dynamicBuilder.showLocationMode ?: false)
            .setShowCommonMode(dynamicBuilder.showCommonMode ?: false)
            .setIsCarPool(dynamicBuilder.carPool ?: false)
            .setShowRecommendList(dynamicBuilder.showRecommendList ?: false)
            .setMapAreaInfoList(dynamicBuilder.mapAreaInfoList)
            .setEndAreaInfoList(dynamicBuilder.endAreaInfoList)
            .setStartAreaInfoList(dynamicBuilder.startAreaInfoList)
            .build()

        // launchWhenResumed delays opening until the fragment is resumed, and join waits for that
        // launch; the result itself arrives later through the callback and sendResult.
        if (shouldUseAbTest(forcePoiAb, poiModuleConfig.poiInitConfig.businessName)) {
            lifecycleScope.launchWhenResumed {
                dispatchPoiOpen(poiModuleConfig) { address ->
                    sendResult(buildResultIntent(address))
                }
            }.join()
        } else {
            // Both activity paths deliver their result through onActivityResult with
            // activityRequestCode rather than through a callback.
            if (dynamicBuilder.carPool == true) {
                lifecycleScope.launchWhenResumed {
                    SearchAddrActivity.startForResultCarpool(
                        this@PoiPageStarter,
                        activityRequestCode,
                        poiModuleConfig
                    )
                }.join()
            } else {
                lifecycleScope.launchWhenResumed {
                    SearchAddrActivity.startForResult(
                        this@PoiPageStarter,
                        activityRequestCode,
                        poiModuleConfig
                    )
                }.join()
            }
        }
        // Suspends until the callback path or onActivityResult sends; null means no address was
        // returned.
        return channel.receive()
    }

    @JvmOverloads
    suspend fun searchPoi(
        pageType: Int,
        keyword: String,
        inputSource: String,
        cityName: String = "",
        cityCode: String = "",
        lon: Double = 0.0,
        lat: Double = 0.0,
        poiName: String? = null,
        searchType: Int? = null,
        businessName: Int? = null,
        showCommonMode: Boolean? = false,
        showLocationMode: Boolean? = false,
        showRecommendList: Boolean? = false,
        carPool: Boolean? = false,
        startAreaInfoList: List<AreaInfo>? = null,
        endAreaInfoList: List<AreaInfo>? = null,
        mapAreaInfoList: List<AreaInfo>? = null,
        ubtParams: Map<String, String>? = null,
        forcePoiAb: Boolean = false
    ): Intent? {
        // A blank keyword such as "  " is replaced by the search-type hint, so the input always
        // has text to show.
        val keywordHint = when {
            keyword.isBlank() -> {
                originHint(searchType)
            }

            else -> {
                keyword
            }
        }

        val poiCityInfo = PoiCityInfo(cityName, cityCode, lat, lon, poiName)
        val poiInputInfo =
            PoiInputInfo(keywordHint, inputSource)

        // These fallbacks apply only when null is passed, as searchPoiBasic does; then with
        // searchType TYPE_2 location mode is off and the recommend list is on, and any other type
        // gives the reverse, while common mode becomes true.
        val showCommonModeTemp = showCommonMode ?: true
        val showLocationModeTemp = showLocationMode ?: (searchType != TYPE_2)
        val showRecommendListTemp = showRecommendList ?: (searchType == TYPE_2)

        // Every search overwrites these builder fields, so values from an earlier call or from the
        // builder do not carry over, even when the new value is null.
        dynamicBuilder.pageType = pageType
        dynamicBuilder.poiCityInfo = poiCityInfo
        dynamicBuilder.poiInputInfo = poiInputInfo

        dynamicBuilder.searchType = searchType
        dynamicBuilder.businessName = businessName
        dynamicBuilder.showCommonMode = showCommonModeTemp
        dynamicBuilder.showLocationMode = showLocationModeTemp
        dynamicBuilder.showRecommendList = showRecommendListTemp
        dynamicBuilder.carPool = carPool

        dynamicBuilder.startAreaInfoList = startAreaInfoList
        dynamicBuilder.endAreaInfoList = endAreaInfoList
        dynamicBuilder.mapAreaInfoList = mapAreaInfoList

        dynamicBuilder.ubtParams = ubtParams

        return openPoiSearchPage(forcePoiAb)
    }

    // Variant without car pool and area lists; the mode flags default to null here
    @JvmOverloads
    suspend fun searchPoiBasic(
        pageType: Int,
        keyword: String,
        inputSource: String,
        cityName: String = "",
        cityCode: String = "",
        lon: Double = 0.0,
        lat: Double = 0.0,
        poiName: String? = null,
        searchType: Int? = null,
        businessName: Int? = null,
        showCommonMode: Boolean? = null,
        showLocationMode: Boolean? = null,
        showRecommendList: Boolean? = null,
        ubtParams: Map<String, String>? = null
    ): Intent? {
        return searchPoi(
            pageType, keyword, inputSource, cityName, cityCode, lon, lat, poiName, searchType, businessName,
            showCommonMode, showLocationMode, showRecommendList, false, null, null, null, ubtParams
        )
    }

    /**
     * Same as the overload above but forwards forcePoiAb, so the first experiment can decide
     * whether the service path is used.
     */
    suspend fun searchPoiBasic(
        pageType: Int,
        keyword: String,
        inputSource: String,
        cityName: String = "",
        cityCode: String = "",
        lon: Double = 0.0,
        lat: Double = 0.0,
        poiName: String? = null,
        searchType: Int? = null,
        businessName: Int? = null,
        showCommonMode: Boolean? = null,
        showLocationMode: Boolean? = null,
        showRecommendList: Boolean? = null,
        ubtParams: Map<String, String>? = null,
        forcePoiAb: Boolean = false
    ): Intent? {
        return searchPoi(
            pageType, keyword, inputSource, cityName, cityCode, lon, lat, poiName, searchType, businessName,
            showCommonMode, showLocationMode, showRecommendList, false, null, null, null, ubtParams, forcePoiAb
        )
    }

    /**
     * Any result code with the matching request code is forwarded, so a cancelled page sends its
     * possibly null data and unblocks the waiting receive.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activityRequestCode == requestCode) {
            sendResult(data)
        }
    }
}
