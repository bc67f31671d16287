package com.cytavel.atlas.application.task.asyn

import com.cytavel.startup.task.Task

/** The server device fingerprint is fetched by the portal (PortalPresenterImpl); the task keeps its place in the start graph. */
class ServerFingerTask(val envTag: String) : Task() {

    override fun run() {
    }
}
