/*
 * Holds two lazily created LiveData holders: the list of area infos for the home map, and the area
 * result for the current POI.
 */
package com.cytavel.mapeco.main.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cytavel.mapeco.main.data.AreaInfoModel
import com.cytavel.mapeco.main.data.AreaPoiInfoModel

class CarpoolPaxMainMapVm: ViewModel() {

    /**
     * 网络拼车首页机动车信息
     */
    val carpoolPaxMainLiveData: MutableLiveData<List<AreaInfoModel>> by lazy {
        MutableLiveData()
    }

    /**
     * poi点的数据
     */
    val currentPoiLiveData: MutableLiveData<AreaPoiInfoModel> by lazy {
        MutableLiveData()
    }
}
