package com.cytavel.mapeco.main

import com.cytavel.mapeco.main.data.AreaInfoModel

private suspend fun CarpoolPaxMainMapFragment.refreshAreasAndPoi(areaInfoList: List<AreaInfoModel>) {
    drawArea(areaInfoList)
    initZoom(areaInfoList)
    // Reselects only when a poi is already set.
    viewModel.poi.value?.let { poi -> refreshSelectPoi(poi) }
}
