/*
 * Loads a single evaluation for a passenger and driver journey and exposes it through result, with
 * loading and error updates on state.
 */
package com.cytavel.vehicle.middle.evaluation.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.eco.data.model.ApiState
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationRequest
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationResult
import com.cytavel.vehicle.middle.evaluation.net.EvaluationRepository
import kotlinx.coroutines.launch

class EvaluationResultVM(private val repository: EvaluationRepository) : ViewModel() {

    val state = MutableLiveData<ApiState.State>()
    val result = MutableLiveData<QueryEvaluationResult>()

    fun getComment(businessType: Int, evaluatorType: Int, passengerJourneyId: String, driverJourneyId: String){
        viewModelScope.launch {
            // Each call moves state in order: loading, then hide, then possibly an error or a
            // token error.
            state.value = ApiState.showLoading()
            val request = QueryEvaluationRequest().apply {
                bizType = businessType
                commentType = evaluatorType
                this.passengerJourneyId = passengerJourneyId
                this.driverJourneyId = driverJourneyId
            }
            val res = repository.queryEvaluation(request)
            state.value = ApiState.hideLoading()
            // A successful reply with null data publishes nothing here and falls into the error
            // branch below.
            if (res.isSuccess && res.data != null) {
                result.value = res.data!!
            }
            if (res.isApiFailed || res.data == null) {
                state.value = ApiState.error(res.code, res.msg)
            }
            // Checked last, so a token error overwrites any error state set just before it.
            if (res.isTokenError) {
                state.value = ApiState.tokenError()
            }
        }
    }
}
