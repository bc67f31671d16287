package com.cytavel.atlas.application.task.asyn

import com.cytavel.startup.task.Task
import com.cytavel.versionupdate.init.InitDataHolder

/** Starts the version-update library with its default settings. */
class UpdateLibTask(val isRelease: Boolean, val envTag: String) : Task() {

    override fun run() {
        InitDataHolder.init(mContext)
    }
}
