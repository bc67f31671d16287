/*
 * Builds EcoMainMapVm or EcoPublishMapVm with the shared map delegate for a ViewModelProvider; any
 * other class throws IllegalArgumentException.
 */
package com.cytavel.mapeco

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cytavel.mapeco.main.vm.EcoMainMapVm
import com.cytavel.mapeco.publish.vm.EcoPublishMapVm
import com.cytavel.vehiclemap.base.IVehicleMapDelegate

class EcoVmFactory(var deleggate: IVehicleMapDelegate) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // A requested class matches when it is the view model's type or one of its supertypes, and
        // the first matching branch wins.
        return when {
            modelClass.isAssignableFrom(EcoMainMapVm::class.java) -> {
                EcoMainMapVm(deleggate)
            }
            modelClass.isAssignableFrom(EcoPublishMapVm::class.java) -> {
                EcoPublishMapVm(deleggate)
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        } as T
    }
}
