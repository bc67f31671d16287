package com.cytavel.userbundle

import android.app.Application
import android.os.Bundle
import com.cytavel.routerprotocol.service.IModule
import com.cytavel.userbundle.utils.ApplicationInstance

/** The user module's start-up (ConstrictModuleTask): keeps the application its pages and services use. */
class UserModule : IModule {
    override fun initialize(app: Application, bundle: Bundle?) {
        ApplicationInstance.init(app)
    }
}
