/*
 * Startup task that initializes the router extension singleton with the environment tag given at
 * construction.
 */
package com.cytavel.atlas.application.task

import com.cytavel.component.hlrouter.extension.HLRouterExtension
import com.cytavel.startup.task.Task

class HLRouterNetTask(val envTag: String) : Task() {

    override fun run() {
        HLRouterExtension.getInstance().init(envTag)
    }
}
