package com.cytavel.atlas.application.task

import com.cytavel.startup.task.Task

/** Third-party sign-in is set up on request by the login screens; the task keeps its place in the start graph. */
class HelloThirdPartyAuthTask : Task() {

    override fun run() {
    }
}
