package com.cytavel.library.lego.core

import com.cytavel.library.lego.api.model.ModuleEntity

/**
 * Makes the module for an entity, or null when it knows none.
 */
interface IModuleProvider<T> {
    fun provide(moduleEntity: ModuleEntity?): T?
}
