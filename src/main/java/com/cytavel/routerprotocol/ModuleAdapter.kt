package com.cytavel.routerprotocol

import android.app.Application
import android.os.Bundle
import com.cytavel.routerprotocol.service.IModule

/** A module that overrides only the steps it needs. */
abstract class ModuleAdapter : IModule, ILazyModule {

    override fun initialize(app: Application, bundle: Bundle?) {
    }

    override fun onLazyInitialize(app: Application, bundle: Bundle?) {
    }

    open fun onActivityFinish() {
    }
}
