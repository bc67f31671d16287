/*
 * Turns a selected POI into map state: it decides whether the POI's city is open, using the shared
 * areaOpenStates map as a cache, and finds which polygons contain the POI. It then updates the
 * anchor arrow and the bubble text, and last publishes an AreaPoiInfoModel to currentPoiLiveData.
 */
package com.cytavel.mapeco.main

import com.cytavel.majia.R
import com.cytavel.mapeco.main.data.AreaInfoModel
import com.cytavel.mapeco.main.data.AreaPoiInfoModel
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/**
 * 更新选中点
 */
private suspend fun CarpoolPaxMainMapFragment.refreshSelectPoi(vehiclePoi: VehiclePoi) {
    val cityCode = vehiclePoi.cityCode
    // A cached entry wins, and a cached null counts as false; an uncached city is looked up once
    // and then stored.
    val currentIsOpenCity =
        if (CarpoolPaxMainMapFragment.areaOpenStates.containsKey(cityCode)) CarpoolPaxMainMapFragment.areaOpenStates[cityCode] ?: false
        else isOpenCity(cityCode).apply {
            CarpoolPaxMainMapFragment.areaOpenStates[cityCode] = this
        }
    // 判断终点是否在机动车区域
    val currentAreaList = CarpoolPaxMainMapFragment.calculationPoiInAreaGuids(mPolygonMap.entries, if (vehiclePoi.mapLat != 0.0 && vehiclePoi.lat != 0.0) {
        VehicleLatLng(vehiclePoi.mapLat, vehiclePoi.mapLon)
    } else {
        VehicleLatLng(vehiclePoi.lat, vehiclePoi.lon)
    })

    bubbleType = 3
    val label = if (vehiclePoi.recommend) {
        getString(R.string.map_nice_oncar_point)
    } else {
        ""
    }

    anchor?.apply {
        setVehiclePoi(vehiclePoi)
        // 判断poi点所在的区域是拼车区还是限制用车区，是的话，有小箭头显示
        setArrowVisible(currentAreaList.isNotEmpty() && currentIsOpenCity)
    }
    // 显示点
    setBubbleText(vehiclePoi.shortAddr, label, currentIsOpenCity, currentAreaList.isNotEmpty())
    // 准备数据更新到viewModel
    // 把ids取出来，对应的限行终点产品文案数据取出来
    val stopPoiAreas = hashSetOf<AreaInfoModel>()
    currentAreaList.forEach {
        // Area ids with no entry in areaInfoMap are skipped, so stopPoiAreas can be empty even
        // when the POI lies inside an area.
        if (areaInfoMap.containsKey(it)) {
            stopPoiAreas.add(areaInfoMap[it]!!)
        }
    }
    // LiveData.setValue must run on the main thread, so this suspend function has to resume there.
    viewModel.currentPoiLiveData.value = AreaPoiInfoModel(currentIsOpenCity, currentAreaList.isNotEmpty(), stopPoiAreas, vehiclePoi)
}
