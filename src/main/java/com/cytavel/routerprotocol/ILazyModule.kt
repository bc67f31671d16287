package com.cytavel.routerprotocol

import android.app.Application
import android.os.Bundle

/** A module with work that waits until the main thread is idle after start (LazyModuleTask). */
interface ILazyModule {
    fun onLazyInitialize(app: Application, bundle: Bundle?)
}
