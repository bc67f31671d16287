/*
 * Redraws the areas and resets the zoom from them, then re-applies the selected point of interest
 * if one is set.
 */
package com.cytavel.mapeco.main

import com.cytavel.mapeco.main.data.AreaInfoModel

internal suspend fun CarpoolPaxMainMapFragment.refreshAreasAndPoi(areaInfoList: List<AreaInfoModel>) {
    drawArea(areaInfoList)
    initZoom(areaInfoList)
    ecoMainMapVm.getSelectedPoiLiveData().value?.let { poi -> refreshSelectPoi(poi) }
}
