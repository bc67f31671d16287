package com.cytavel.library.lego.core

import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.protocol.LegoDataSource

interface IModuleManager<T> {
    fun updateModules(modules: List<ModuleEntity>, legoDataSource: LegoDataSource, currentModulesCallback: (hasChanges: Boolean) -> Unit)

    fun applyModuleEntities(netModules: List<ModuleEntity>, legoDataSource: LegoDataSource, refreshExistingModules: Boolean, currentModulesCallback: (Boolean) -> Unit)

    /** A module has been created for an entity and is to be set up. */
    fun onModuleAdded(module: T)
}
