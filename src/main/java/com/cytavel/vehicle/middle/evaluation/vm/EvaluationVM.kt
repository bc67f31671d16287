/*
 * Submits a rating for a journey and loads the tag choices that go with it, reporting progress and
 * failures through state. Both calls read bizType and commentType, which stay 4 and 1 until
 * setTypes replaces them, so setTypes must run before either call when other values are needed.
 */
package com.cytavel.vehicle.middle.evaluation.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.eco.data.model.ApiState
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationTag
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationTagRequest
import com.cytavel.vehicle.middle.evaluation.model.SubmitEvaluationRequest
import com.cytavel.vehicle.middle.evaluation.net.EvaluationRepository
import kotlinx.coroutines.launch

class EvaluationVM(private val repository: EvaluationRepository) : ViewModel() {

    val state = MutableLiveData<ApiState.State>()

    private var bizType = 4
    private var commentType = 1
    val submitResult = MutableLiveData<Any>()

    val tags = MutableLiveData<List<QueryEvaluationTag>>()

    fun setTypes(bizType: Int, commentType: Int) {
        this.bizType = bizType
        this.commentType = commentType
    }

    /**
     * If a failed reply has neither flag set, state is left as it was, which after
     * submitEvaluation is hide-loading.
     */
    private fun <Result> handleError(res: HiResponse<Result>) {
        if (res.isApiFailed) {
            state.value = ApiState.error(res.code, res.msg)
        }
        if (res.isTokenError) {
            state.value = ApiState.tokenError()
        }
    }

    fun submitEvaluation(
        passengerJourneyId: String, driverJourneyId: String, passengerId: String, driverId: String, score: Int?, comment: String?, tags: List<String>
    ) {
        viewModelScope.launch {
            state.value = ApiState.showLoading()
            val request = SubmitEvaluationRequest().apply {
                this.score = score
                this.comment = comment
                // Tags travel as one comma-joined string, for example listOf("a", "b") becomes
                // "a,b".
                this.tag = tags.joinToString(",")
                this.bizType = this@EvaluationVM.bizType
                // Any commentType other than 1 is sent as 2, while loadTags passes the stored
                // value unchanged.
                this.commentType = if (this@EvaluationVM.commentType == 1) 1 else 2
                this.passengerJourneyId = passengerJourneyId
                this.driverJourneyId = driverJourneyId
                this.passengerId = passengerId
                this.driverId = driverId
            }
            val res = repository.submitEvaluation(request)
            state.value = ApiState.hideLoading()
            if (res.isSuccess) {
                // Null is the success signal; observers get a change with no payload.
                submitResult.value = null
            } else {
                handleError(res)
            }
        }

    }

    fun loadTags() {
        // No loading state is shown for tags; only failures reach state.
        viewModelScope.launch {
            val request = QueryEvaluationTagRequest().apply {
                bizType = this@EvaluationVM.bizType
                commentType = this@EvaluationVM.commentType
            }
            val res = repository.queryEvaluationTags(request)
            if (res.isSuccess) {
                tags.value = res.data
            } else {
                handleError(res)
            }
        }
    }
}
