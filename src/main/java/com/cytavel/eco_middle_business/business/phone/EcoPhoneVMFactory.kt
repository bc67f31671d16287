/*
 * Creates the two phone-flow ViewModels for ViewModelProvider. It picks one by testing the
 * requested class with isAssignableFrom, and throws IllegalArgumentException for any other class.
 */
package com.cytavel.eco_middle_business.business.phone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cytavel.eco_middle_business.business.phone.confirm.EcoPhoneVerifyVm
import com.cytavel.eco_middle_business.business.phone.verify.EcoVerifyCodeVm

class EcoPhoneVMFactory : ViewModelProvider.Factory {
    /**
     * The when result is cast to T without a check. The isAssignableFrom test in each branch is
     * what ties the returned instance to modelClass.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(EcoPhoneVerifyVm::class.java) -> EcoPhoneVerifyVm()
            modelClass.isAssignableFrom(EcoVerifyCodeVm::class.java) -> EcoVerifyCodeVm()
            else -> {
                throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
            }
        } as T
    }
}
