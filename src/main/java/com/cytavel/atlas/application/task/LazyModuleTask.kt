/*
 * Asks the router for every ILazyModule service and calls onLazyInitialize on each one, passing
 * the application and a new empty Bundle.
 */
package com.cytavel.atlas.application.task

import android.app.Application
import android.os.Bundle
import com.cytavel.component.logger.Logger
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.ILazyModule
import com.cytavel.startup.task.Task

class LazyModuleTask(val context: Application) : Task() {

    override fun run() {
        try {
            val services = HelloRouter.getServices(ILazyModule::class.java)
            // If any service throws, the loop stops and later services are skipped. The exception
            // is printed, not rethrown.
            services.forEach {
                Logger.i("LazyModuleTask", "service:$it")
                it.onLazyInitialize(context, Bundle())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
