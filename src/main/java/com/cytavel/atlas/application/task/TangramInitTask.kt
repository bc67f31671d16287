package com.cytavel.atlas.application.task

import com.cytavel.startup.task.Task

/** The dynamic-layout engine this task starts is not part of this build; the task keeps its place in the start graph. */
class TangramInitTask(val isRelease: Boolean, val envTag: String) : Task() {

    override fun run() {
    }
}
