package com.cytavel.routerprotocol.service

import android.app.Application
import android.os.Bundle

/** A business module the app sets up at start (ConstrictModuleTask); the bundle carries "envTag". */
interface IModule {
    fun initialize(app: Application, bundle: Bundle?)
}
