package com.cytavel.atlas.application.task.asyn

import com.cytavel.startup.task.Task

/** Device information is collected on request by DeviceInfoUtil (set up in CytaVelApp.initTaskManager); nothing is read ahead. */
class DeviceInfoTask : Task() {

    override fun run() {
    }
}
