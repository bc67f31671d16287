/*
 * Contract for starting module updates and reading each module's progress through four states.
 */
package com.cytavel.configcenterclient

interface ConfigUpdater {

    fun update(moduleCodes: Array<String>)

    fun getModuleUpdateState(moduleCode: String): ModuleUpdateState

    enum class ModuleUpdateState {
        NOT_UPDATED,
        UPDATING,
        UPDATE_SUCCESS,
        UPDATE_FAILED
    }
}
