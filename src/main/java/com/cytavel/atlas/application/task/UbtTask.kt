package com.cytavel.atlas.application.task

import com.cytavel.chezhu.business.UbtHelper
import com.cytavel.startup.task.Task

/** Starts event logging (HiUBT); until then events are dropped. */
class UbtTask(val isRelease: Boolean, val envTag: String) : Task() {

    override fun needWait(): Boolean = true

    override fun run() {
        UbtHelper.hiUbtInit(mContext)
    }
}
