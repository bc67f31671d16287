/*
 * Lets a ViewModelProvider build EvaluationVM or EvaluationResultVM, which need a repository
 * constructor argument that a no-argument factory cannot supply.
 */
package com.cytavel.vehicle.middle.evaluation.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cytavel.vehicle.middle.evaluation.net.EvaluationRepo

/**
 * Both view models share EvaluationRepo.getRepository(). Any other class throws
 * IllegalArgumentException.
 */
class EvaluationVMFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom also matches supertypes, so requesting ViewModel itself returns an
            // EvaluationVM because this branch is tested first.
            modelClass.isAssignableFrom(EvaluationVM::class.java) -> {
                EvaluationVM(EvaluationRepo.getRepository()) as T
            }
            modelClass.isAssignableFrom(EvaluationResultVM::class.java) -> {
                EvaluationResultVM(EvaluationRepo.getRepository()) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
