/*
 * Handles a finished place selection inside the supplied coroutine scope, so onPoiChooseFinish
 * returns before any storage happens. The chosen item is first saved as a history destination,
 * except for START searches. For home, company and common-address searches, the flow then depends
 * on the address-sync status from HitchRepo. It either caches the address as JSON in Flutter's
 * shared preferences or submits it through addCommonAddress. The callback given to setCallback
 * runs only after a successful submit, and onPoiItemClick always returns false.
 */
package com.cytavel.middle.poi_bundle.bizsupport

import android.content.Context
import androidx.core.content.edit

import com.blankj.utilcode.util.Utils
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.middle.poi_bundle.manager.model.repo.HitchRepo
import com.cytavel.middle.poi_bundle.search.model.PoiChangerListener
import com.cytavel.middle.poi_bundle.searchaddress.model.HistoryDestinationInfo
import com.cytavel.middle.poi_bundle.searchaddress.model.HistoryDestinationLocation
import com.cytavel.middle.poi_bundle.searchaddress.model.PoiCommonAddressInfo
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchType
import com.cytavel.paycommon.util.JsonUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 搜索事件
 *
 * @property searchType 搜索类型
 */
class DefaultPoiChangerListener(
    private val searchType: Int,
    private val coroutine: CoroutineScope
) : PoiChangerListener {

    /**
     * The set is built lazily on first access and shared by every instance.
     */
    companion object {
        /**
         * 需要收集公共地址的搜索type
         */
        val mCommonAddrCollectSearchTypes by lazy { setOf(3, 4, 8) }
    }

    /**
     * Stays null until setCallback is called; in that case a successful submit finishes without
     * notifying anyone.
     */
    private var callback: (() -> Unit)? = null

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    override fun onPoiChooseFinish(searchResultItem: SearchResultItem?, businessName: String?) {
        coroutine.launch {
            // A null item still produces a blank record, but that record is not saved to
            // history; a real one is saved unless searchType is START.
            val destinationInfo = HistoryDestinationInfo().apply {
                searchResultItem?.let { item ->
                    adcode = item.adCode
                    address = item.address
                    city = item.cityName
                    citycode = item.cityCode
                    distance = item.distance
                    name = item.name
                    type = item.type
                    uid = item.poiId
                    location = HistoryDestinationLocation().apply {
                        // Empty coordinate strings fall back to 0.0, so lat "" gives 0.0 while lat
                        // "31.2" gives 31.2.
                        latitude = item.lat.takeIf { it.isNotEmpty() }?.toDouble() ?: 0.0
                        longitude = item.lng.takeIf { it.isNotEmpty() }?.toDouble() ?: 0.0
                    }
                }
            }

            //存历史地址
            if (SearchType.START.type != searchType && searchResultItem != null) {
                // Wraps the single record in a list and passes businessName along unchanged.
                HitchRepo.setHistoryDestination(arrayListOf(destinationInfo), businessName)
            }

            //不是家/公司/常用地址，不需要弹窗
            if (searchType !in mCommonAddrCollectSearchTypes) return@launch
            //没有选中的地址，直接返回
            val addressPojo = searchResultItem ?: return@launch

            //先判断当前与端外交互状态，已有同步弹窗，则无需再次判断
            val response = HitchRepo.loadAddressGray()
            // Only showSynchronize true together with isUploadAddress false takes the caching
            // branch; null data or any other flag combination falls through to addCommonAddress.
            if (response.data?.showSynchronize == true && response.data?.isUploadAddress == false) {
                //如果已有同步弹窗，则家/公司/常用地址需要缓存到端外
                PoiCommonAddressInfo().apply {
                    lon = addressPojo.lng
                    lat = addressPojo.lat
                    cityCode = addressPojo.cityCode
                    adCode = addressPojo.adCode
                    shortAddr = addressPojo.name
                    longAddr = addressPojo.address
                    id = addressPojo.poiId
                    poiId = addressPojo.poiId
                }.also { addressInfo ->
                    Utils.getApp().applicationContext?.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)?.let { sp ->
                        val spKey: String
                        val spValue: String
                        // 3 家，4 公司，8 常用地址
                        when (searchType) {
                            3 -> {
                                // Each key is prefixed with "flutter." and embeds the user id, so
                                // entries stay separate per user; for example, user id 42 gives
                                // "flutter.42ph-address-home".
                                spKey = "flutter.${DBAccessor.getInstance().getUserAccessor().getUserId()}ph-address-home"
                                spValue = JsonUtils.toJson(addressInfo)
                            }

                            4 -> {
                                spKey = "flutter.${DBAccessor.getInstance().getUserAccessor().getUserId()}ph-address-company"
                                spValue = JsonUtils.toJson(addressInfo)
                            }

                            8 -> {
                                spKey = "flutter.${DBAccessor.getInstance().getUserAccessor().getUserId()}ph-address-common"
                                // Reads the stored list, using "" when the key is absent and a new
                                // list when parsing yields null, then prepends the new address so
                                // the newest entry comes first; earlier copies are kept.
                                val list = JsonUtils.fromJsonList(
                                    sp.getString(spKey, ""),
                                    PoiCommonAddressInfo::class.java,
                                ) ?: ArrayList()
                                list.add(0, addressInfo)
                                spValue = JsonUtils.toJson(list)
                            }

                            else -> {
                                // Empty strings keep both vals assigned and make the check below
                                // skip the write.
                                spKey = ""
                                spValue = ""
                            }
                        }

                        if (spKey.isNotEmpty() && spValue.isNotEmpty()) {
                            sp.edit {
                                putString(spKey, spValue)
                            }
                        }
                    }
                }
                // Ends the caching path here so the address is not also submitted and the callback
                // is not invoked.
                return@launch
            }

            // 1 家，2 公司，其他为常用地址
            val type = when (searchType) {
                SearchType.HOME.type -> 1
                SearchType.COMPANY.type -> 2
                else -> 4
            }

            val addrInfo = PoiCommonAddressInfo().apply {
                lon = addressPojo.lng
                lat = addressPojo.lat
                cityCode = addressPojo.cityCode
                adCode = addressPojo.adCode
                shortAddr = addressPojo.name
                longAddr = addressPojo.address
                id = addressPojo.poiId
                poiId = addressPojo.poiId
            }

            val result = HitchRepo.addCommonAddress(type, addrInfo)
            // A failed result is dropped silently and the callback is skipped.
            if (result.isSuccess) {
                callback?.invoke()
            }
        }
    }

    /**
     * Every click returns false, without looking at the item.
     */
    override fun onPoiItemClick(searchResultItem: SearchResultItem?): Boolean {
        return false
    }
}
