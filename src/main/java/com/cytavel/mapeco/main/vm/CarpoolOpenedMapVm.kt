package com.cytavel.mapeco.main.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cytavel.mapeco.main.data.AreaInfoModel

/** The two opened carpool areas the opened-areas map shows (the right one, the left one). */
class CarpoolOpenedMapVm : ViewModel() {
    val areaLiveData: MutableLiveData<Pair<AreaInfoModel, AreaInfoModel>> by lazy { MutableLiveData() }
}
