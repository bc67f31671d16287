package com.cytavel.atlas.application.task

import com.cytavel.chezhu.business.UbtHelper
import com.cytavel.startup.task.Task

/** Starts event logging (HiUBT); until then events are dropped. Its server is read from the gateway setting, which DatabaseTask opens. */
class UbtTask(val isRelease: Boolean, val envTag: String) : Task() {

    override fun dependsOn(): MutableList<Class<out Task>> = mutableListOf(DatabaseTask::class.java)

    override fun needWait(): Boolean = true

    override fun run() {
        UbtHelper.hiUbtInit(mContext)
    }
}
