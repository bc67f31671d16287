package com.cytavel.atlas.application.task

import com.cytavel.logger.HelloLogExtension
import com.cytavel.startup.task.Task

/** Starts the app's logging; its settings come from the config center, which DatabaseTask starts. */
class LogTask(val isRelease: Boolean) : Task() {

    override fun dependsOn(): MutableList<Class<out Task>> = mutableListOf(DatabaseTask::class.java)

    override fun run() {
        HelloLogExtension.init(if (isRelease) "pro" else "dev", mContext)
    }
}
