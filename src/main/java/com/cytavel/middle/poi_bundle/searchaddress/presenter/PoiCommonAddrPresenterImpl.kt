/*
 * Builds the common-address list of home, company and starred places, and sends taps on it to the
 * matching editing screen. loadData cancels any earlier load and asks HitchRepo for the gray
 * flags. It then either reads addresses that a Flutter page stored in shared preferences or
 * fetches them from the server, and both paths end in buildAddressList and View.onDataRefresh.
 * onAddressClick reuses the sceneType saved by the last loadData, and the search screen it opens
 * can call loadData again through its listener callback.
 */
package com.cytavel.middle.poi_bundle.searchaddress.presenter

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.middle.ph_car_middle_bundle.flutter.FlutterOpenHelper
import com.cytavel.middle.poi_bundle.bizsupport.DefaultPoiChangerListener
import com.cytavel.middle.poi_bundle.manager.model.repo.HitchRepo
import com.cytavel.middle.poi_bundle.search.model.PoiCityInfo
import com.cytavel.middle.poi_bundle.search.model.PoiInputInfo
import com.cytavel.middle.poi_bundle.search.model.PoiModuleConfig
import com.cytavel.middle.poi_bundle.search.view.SearchAddrActivity
import com.cytavel.middle.poi_bundle.searchaddress.model.CommonAddressType
import com.cytavel.middle.poi_bundle.searchaddress.model.PoiCommonAddressInfo
import com.cytavel.middle.poi_bundle.searchaddress.model.PoiCommonAddressResponse
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchType
import com.cytavel.middle.poi_bundle.searchaddress.model.api.PoiCommonAddressRequest
import com.cytavel.paycommon.util.JsonUtils

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PoiCommonAddrPresenterImpl(
        val context: Context?,
        val view: PoiCommonAddrPresenter.View
) : PoiCommonAddrPresenter {

    /**
     * Scene type from the last loadData call; it is passed to the Flutter page and reused by the
     * reload callback.
     */
    private var sceneType = 0
    /**
     * Handle of the current load, cancelled when the next load starts.
     */
    private var loadJob: Job? = null
    private val coroutine by lazy { CoroutineSupport() }

    /**
     * Ends the scope used by loadData; if no load ever ran, the lazy scope is first created here.
     */
    override fun onDestroy() {
        coroutine.destroy()
    }

    /**
     * Always returns a home entry and a company entry, each either saved or a placeholder, plus
     * the starred entries, sorted by order from high to low. Saved entries get higher orders than
     * placeholders, so they come first. For example, no home, a saved company and two stars give
     * orders 13, 11, 11, 5, 1.
     */
    private fun buildAddressList(response: PoiCommonAddressResponse?): List<PoiCommonAddressInfo> {
        val list = mutableListOf<PoiCommonAddressInfo>()
        val realResponse = response ?: PoiCommonAddressResponse()
        // Response objects are changed in place, not copied.
        val homeAddress = realResponse.homeAddress?.apply {
            type = CommonAddressType.Home
            set = true
            order = 15
        } ?: PoiCommonAddressInfo().apply {
            type = CommonAddressType.Home
            set = false
            order = 5
            shortAddr = context?.getString(R.string.poi_set_home_address)
        }
        list.add(homeAddress)
        val companyAddress = realResponse.companyAddress?.apply {
            type = CommonAddressType.Company
            set = true
            order = 13
        } ?: PoiCommonAddressInfo().apply {
            type = CommonAddressType.Company
            set = false
            order = 3
            shortAddr = context?.getString(R.string.poi_set_company_address)
        }
        list.add(companyAddress)
        // An empty list becomes null, so it adds nothing and still gets the add entry below.
        val starList = realResponse.collectedAddressList?.takeIf { it.isNotEmpty() }?.map { info ->
            info.set = true
            info.type = CommonAddressType.Star
            info.order = 11
            info
        }
        starList?.let { list.addAll(it) }
        // 收藏地址不足10个时追加添加入口
        if (starList == null || starList.size < 10) {
            list.add(
                    PoiCommonAddressInfo().apply {
                        type = CommonAddressType.Star
                        set = false
                        order = 1
                        shortAddr = context?.getString(R.string.poi_set_star_address)
                    }
            )
        }
        // Sorts from high to low order, with a missing order counted as 0. The sort is stable, so
        // stars keep their response order among themselves.
        list.sortWith { info, other ->
            (other.order ?: 0) - (info.order ?: 0)
        }
        return list
    }

    override fun loadData(sceneType: Int) {
        loadJob?.cancel()
        loadJob = coroutine.launch {
            // 发起灰度请求
            val grayResponse = HitchRepo.loadAddressGray()
            // 响应的是否上传历史地址
            val showSynchronizeResponse = grayResponse.data?.showSynchronize == true && grayResponse.data?.isUploadAddress == false
            // Local addresses are used only when showSynchronize is exactly true and
            // isUploadAddress is exactly false. Null data or a null flag falls through to the
            // server request.
            if (showSynchronizeResponse) {
                // 未上传历史地址时读取 Flutter 本地保存的地址
                val c = context ?: return@launch
                val preferences = c.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                val userPhone = DBAccessor.getInstance().getUserAccessor().getPhone()
                // The file name and the "flutter." prefix follow how Flutter's shared_preferences
                // plugin stores values on Android. Keys are scoped by the user's phone number plus
                // a companion suffix, and a missing key reads as an empty string.
                val companyString = preferences.getString("flutter." + userPhone + companyAddressKey, "")
                val homeString = preferences.getString("flutter." + userPhone + homeAddressKey, "")
                val addressString = preferences.getString("flutter." + userPhone + commonAddressKey, "")
                val addressObjectList: ArrayList<PoiCommonAddressInfo>? = JsonUtils.fromJsonList(addressString, PoiCommonAddressInfo::class.java)
                val homeObject: PoiCommonAddressInfo? = JsonUtils.fromJson(homeString, PoiCommonAddressInfo::class.java)
                val companyObject: PoiCommonAddressInfo? = JsonUtils.fromJson(companyString, PoiCommonAddressInfo::class.java)
                // If a parsed object is null, home or company stays unset, so buildAddressList
                // puts in a placeholder.
                val commonAddressModel = PoiCommonAddressResponse().apply {
                    collectedAddressList = addressObjectList
                    homeAddress = homeObject
                    companyAddress = companyObject
                }
                view.onDataRefresh(buildAddressList(commonAddressModel))
            } else {
                val request = PoiCommonAddressRequest()
                // The request goes out with default fields; if data is null, only placeholder
                // entries are shown.
                val commonResponse = HitchRepo.getCommonAddress(request)
                view.onDataRefresh(buildAddressList(commonResponse.data))
            }
        }
        this.sceneType = sceneType
    }

    /**
     * Does nothing without a context. Star entries, saved or the add placeholder, open the Flutter
     * common-address page. Home and company open a search screen for their type, and any other
     * type falls back to START.
     */
    override fun onAddressClick(info: PoiCommonAddressInfo) {
        context?.let {
            if (info.type == CommonAddressType.Star) {
                FlutterOpenHelper.open(
                        context = it,
                        route = "/poi_search/common_address_new_page",
                        params = mapOf(
                                "entranceSource" to 3,
                                "sceneType" to sceneType
                        )
                )
            } else {
                val type = when (info.type) {
                    CommonAddressType.Home -> SearchType.HOME
                    CommonAddressType.Company -> SearchType.COMPANY
                    else -> SearchType.START
                }.type
                // A LifecycleOwner context gets the configurable search screen, whose listener can
                // reload this list. Any other context gets the searchaddress.view search screen
                // with business type 3 and no reload callback.
                if (context is LifecycleOwner) {
                    val address = LocationManager.getInstance().currentAMapLocation
                    SearchAddrActivity.start(
                            context = it,
                            poiModuleConfig = PoiModuleConfig.Builder()
                                    .setBusinessName(5)
                                    .setPoiInputInfo(PoiInputInfo(
                                            when(type){
                                                SearchType.HOME.type->"输入家庭地址"
                                                SearchType.COMPANY.type ->"输入公司地址"
                                                else->"从这里出发"
                                            },
                                            ""
                                    ))
                                    .setCityLevel(1)
                                    .setPoiChangerListener(
                                            DefaultPoiChangerListener(
                                                    type,
                                                    (context as LifecycleOwner).lifecycleScope
                                            ).apply {
                                                // Reloads the list with the stored sceneType when
                                                // the listener calls back.
                                                setCallback { loadData(sceneType) }
                                            }
                                    )
                                    .apply {
                                        // City info is set only when a current location is
                                        // available; otherwise the config carries none.
                                        address?.apply {
                                            setPoiCityInfo(
                                                    PoiCityInfo(
                                                            city,
                                                            cityCode,
                                                            latitude,
                                                            longitude,
                                                            poiName
                                                    )
                                            )
                                        }
                                    }
                                    .setSearchType(type)
                                    .setPageType(2)
                                    .build()
                    )
                } else {
                    com.cytavel.middle.poi_bundle.searchaddress.view.SearchAddrActivity.start(it, type, businessType = 3)
                }
            }
        }
    }

    /**
     * Suffixes added after the user's phone number to build the Flutter preference keys.
     */
    companion object {
        const val homeAddressKey = "ph-address-home"
        const val companyAddressKey = "ph-address-company"
        const val commonAddressKey = "ph-address-common"
    }
}
