package com.cytavel.atlas.application.task.asyn

import com.cytavel.atlas.application.App
import com.cytavel.startup.task.Task

/** Cheating detection belongs to a module outside this build; the task keeps its place in the start graph. */
class CheatingDetectionTask(val component: App.AppComponent) : Task() {

    override fun run() {
    }
}
