package com.cytavel.atlas.utils

import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.ModuleAdapter
import com.cytavel.routerprotocol.service.IModule

/** Tells the business modules that the home page has closed. */
object ModuleHelper {
    fun release() {
        HelloRouter.getServices(IModule::class.java).filterIsInstance<ModuleAdapter>().forEach { it.onActivityFinish() }
    }
}
