package com.cytavel.atlas.application.task

import com.cytavel.startup.task.Task

/** The page caches fill on use; the task keeps its place in the start graph. */
class HelloCacheTask : Task() {

    override fun run() {
    }
}
