/*
 * Calls initialize on each IModule service the router lists, passing every module the same Bundle,
 * which carries the environment tag under the key "envTag".
 */
package com.cytavel.atlas.application.task.asyn

import android.os.Bundle
import com.cytavel.atlas.application.task.UriRouterTask
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.IModule
import com.cytavel.startup.task.Task

/** Sets up every business module registered with the router, handing each the environment tag. */
class ConstrictModuleTask(val envTag: String) : Task() {

    /**
     * UriRouterTask runs HelloRouter.init(), which has to happen before the router's services are
     * looked up.
     */
    override fun dependsOn(): MutableList<Class<out Task>> = mutableListOf(UriRouterTask::class.java)

    override fun run() {
        val bundle = Bundle().apply { putString("envTag", envTag) }
        HelloRouter.getServices(IModule::class.java).forEach {
            // An Exception from one module is logged and skipped, so the remaining modules are
            // still initialised.
            try {
                it.initialize(mContext, bundle)
            } catch (e: Exception) {
                Logger.e("ConstrictModuleTask", "initialize $it failed: $e")
            }
        }
    }
}
