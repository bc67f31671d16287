package com.cytavel.atlas.application.task

import com.cytavel.android.component.envrionment.HLEnvironmentManagerModule
import com.cytavel.startup.task.MainTask

/** Records the environment the app runs in, for the modules that read it. */
class AppEnvironmentTask(val envTag: String) : MainTask() {

    override fun run() {
        HLEnvironmentManagerModule.setEnvTag(envTag)
    }
}
