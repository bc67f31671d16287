package com.cytavel.atlas.application.task

import com.cytavel.router.HelloRouter
import com.cytavel.startup.task.MainTask

/** Starts the router: the root URI handler and, on the first lookup, the generated service and route tables. */
class UriRouterTask(val isRelease: Boolean, val envTag: String) : MainTask() {

    override fun run() {
        HelloRouter.init()
    }
}
