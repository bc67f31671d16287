package com.cytavel.atlas.application.task

import com.cytavel.startup.task.Task

/** Links are routed when they arrive (HostSchemeActivity); the task keeps its place in the idle start. */
class DeepLinkTask : Task() {

    override fun run() {
    }
}
