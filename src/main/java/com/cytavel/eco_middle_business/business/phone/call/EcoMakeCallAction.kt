/*
 * Looks up a phone number through PhoneRepo.getVirtualMobile for an order and product type, and
 * dials a number through the dialPhone extension.
 */
package com.cytavel.eco_middle_business.business.phone.call

import android.content.Context
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco_middle_business.data.business.phone.repo.PhoneRepo
import com.cytavel.eco_middle_business.util.dialPhone

class EcoMakeCallAction {

    /**
     * Returns only the data field of the response, so a null there reaches the caller unchanged.
     */
    suspend fun getPhoneNumber(orderId: String, productType: Int): String? {
        val data = PhoneRepo.getVirtualMobile(orderId, productType)
        return data.data
    }

    fun makeCall(context: Context, phone: String) {
        context.dialPhone(phone)
    }

    /**
     * Makes the same repository call but wraps the response with ApiResult.result.
     */
    suspend fun getPhoneNumberForApiResult(orderId: String, productType: Int): ApiResult<String> {
        val data = PhoneRepo.getVirtualMobile(orderId, productType)
        return ApiResult.result(data)
    }
}
