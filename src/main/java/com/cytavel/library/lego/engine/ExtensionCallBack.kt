/*
 * Base class of optional hooks, all no-ops unless overridden: one after a module is created, one
 * before modules are composed, one after a module is destroyed.
 */
package com.cytavel.library.lego.engine

import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.protocol.IModule
import com.cytavel.library.lego.protocol.LegoDataSource

abstract class ExtensionCallBack {

    open fun onModuleCreated(module: IModule) {}

    open fun beforeCompose(modules: MutableList<ModuleEntity>? = null, legoDataSource: LegoDataSource) {}

    open fun onModuleDestroyed(module: IModule) {}
}
