package com.cytavel.logger.fetcher

/**
 * Writes one line under tag to the local log files (HelloLogCore).
 */
object HelloLogFetcher {
    fun log(tag: String, msg: String) {
        HelloLogCore.instance.enqueueLog(tag, msg)
    }
}
