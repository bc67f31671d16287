package com.cytavel.eco_middle_business.business.pay

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco.data.model.ApiState
import com.cytavel.eco_middle_business.business.pay.model.EcoPayEntity
import com.cytavel.eco_middle_business.data.business.pay.EcoPayRepo
import com.cytavel.eco_middle_business.data.business.pay.model.EcoPayResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * EcoPayer's model: pre-pay (the cashier gets the pay parameters), the Huazhi guide, and free-pay (pre-pay with
 * freePay set, then the payment status polled until it is settled).
 */
class EcoPayViewModel : ViewModel() {

    /** status: 1 paying (loading), 2 paid (payResult), 3 failed (pay by hand), 4 message only. */
    class FreePayState(val status: Int, val payResult: EcoPayResult? = null, val message: String? = null)

    val state = MutableLiveData<ApiState.State>()
    val hzGuide = MutableLiveData<EcoPayEntity>()
    val payCashier = MutableLiveData<EcoPayResult>()
    val freePayDialogLiveData = MutableLiveData<EcoPayEntity>()
    val freePayLiveData = MutableLiveData<FreePayState>()

    private var payQuery: Job? = null

    /** The Huazhi guide first when the entity asks for it, the free-pay dialog for free pay, else the cashier. */
    fun pay(entity: EcoPayEntity) {
        when {
            entity.hzGuid -> hzGuide.value = entity
            entity.freePay && entity.autoFreePay -> getPayParamsAndPayFree(entity)
            entity.freePay -> freePayDialogLiveData.value = entity
            else -> getPayParamsAndPay(entity)
        }
    }

    fun getPayParamsAndPay(entity: EcoPayEntity) {
        viewModelScope.launch {
            entity.freePay = false
            prePay(entity)?.let { payCashier.value = it }
        }
    }

    fun getPayParamsAndPayFree(entity: EcoPayEntity) {
        viewModelScope.launch {
            entity.freePay = true
            val result = prePay(entity) ?: return@launch
            entity.payId = result.guid
            queryFreePayStatusRetrying(entity, result)
        }
    }

    private suspend fun prePay(entity: EcoPayEntity): EcoPayResult? {
        state.value = ApiState.showLoading()
        val result = EcoPayRepo.getPayParams(entity)
        state.value = ApiState.hideLoading()
        when (result) {
            is ApiResult.Success -> return result.data
            is ApiResult.Error -> state.value = ApiState.error(result.code, result.msg)
            is ApiResult.TokenError -> state.value = ApiState.tokenError()
            else -> {}
        }
        return null
    }

    fun postHuaZhiGuid() {
        viewModelScope.launch { EcoPayRepo.postHuaZhiGuid() }
    }

    /**
     * Asks the free-pay status every [QUERY_INTERVAL_MS] up to [QUERY_TIMES] times: paid -> 2 with the amount
     * paid (the coupon package's total when [isRegular]); failed, or still paying after the last ask -> 3.
     */
    fun queryFreePayStatusRetrying(entity: EcoPayEntity, payResult: EcoPayResult, isRegular: Boolean = false) {
        payQuery?.cancel()
        payQuery = viewModelScope.launch {
            freePayLiveData.value = FreePayState(1)
            repeat(QUERY_TIMES) { time ->
                if (time > 0) delay(QUERY_INTERVAL_MS)
                when (val result = EcoPayRepo.queryFreePayStatus(entity)) {
                    is ApiResult.Success -> when (result.data?.freePayStatus) {
                        EcoPayResult.ECO_FREE_PAY_SUCCESS -> {
                            val paid = if (isRegular) payResult.copy(amount = payResult.totalWaitPayOrderAmount) else payResult
                            freePayLiveData.value = FreePayState(2, paid)
                            return@launch
                        }
                        EcoPayResult.ECO_FREE_PAY_FAIL -> {
                            freePayLiveData.value = FreePayState(3)
                            return@launch
                        }
                    }
                    is ApiResult.Error -> {
                        freePayLiveData.value = FreePayState(4, message = result.msg)
                        return@launch
                    }
                    else -> {}
                }
            }
            freePayLiveData.value = FreePayState(3)
        }
    }

    fun removePayQueryHandler() {
        payQuery?.cancel()
    }

    companion object {
        const val QUERY_TIMES = 5
        const val QUERY_INTERVAL_MS = 2000L
    }
}
