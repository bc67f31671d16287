package com.cytavel.maphitch.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cytavel.maphitch.model.HitchDriverOrderDetailModel

/** The driver's order detail the order map draws; the host sets it through orderRefresh. */
class HitchDriverOrderDetailModelVM : ViewModel() {
    private val orderDetail = MutableLiveData<HitchDriverOrderDetailModel>()

    fun getOrderDetail(): MutableLiveData<HitchDriverOrderDetailModel> = orderDetail
}
