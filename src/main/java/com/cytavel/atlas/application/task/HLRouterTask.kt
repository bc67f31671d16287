package com.cytavel.atlas.application.task

import android.app.Application
import com.cytavel.router.HelloRouter
import com.cytavel.startup.task.Task

/** Loads the router's generated service and page tables off the main thread, so the first lookup finds them ready. */
class HLRouterTask(val application: Application) : Task() {

    override fun dependsOn(): MutableList<Class<out Task>> = mutableListOf(UriRouterTask::class.java)

    override fun run() {
        HelloRouter.getServices(Any::class.java)
    }
}
