package com.cytavel.android.component.logger.core

/** A second sink for HiLogger's lines (priority as in android.util.Log). */
interface LoggerExtension {
    fun log(priority: Int, tag: String, msg: String)
}
