/*
 * Runs on HelloLogCore's HandlerThread and does all of its file work. It resolves the log
 * directory on demand. A write message appends a timestamped line and rebuilds the manifest at
 * most every five minutes. A flush message rebuilds the manifest at once and resets that timer.
 * Any exception is printed and swallowed, so the worker keeps serving later messages.
 */
package com.cytavel.logger.fetcher

import android.os.Handler
import android.os.Looper
import android.os.Message

import java.io.File
import java.util.Date

class LoggerWorkHandler(looper: Looper, private val logCore: HelloLogCore) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        try {
            if (logCore.logDir == null) {
                logCore.initLogDir()
            }
            // With no directory available the message is dropped.
            val logDir: String = logCore.logDir ?: return
            val dateFormat = HelloLogCore.dateFormat
            when (msg.what) {
                HelloLogCore.MSG_WRITE_LOG -> {
                    val curTime: Long = System.currentTimeMillis()
                    val item = msg.obj as HelloLogCore.LogItem
                    val selectFile: File = logCore.getLogFile(item.tag) ?: return
                    val timeStr: String = dateFormat.format(Date(curTime))
                    // Each line looks like "<date>/<time> -> message".
                    selectFile.appendText("$timeStr -> ${item.msg}\n")
                    // Example: after a rebuild at time T, a write at T+200,000 ms skips it, while
                    // one at T+300,001 rebuilds and moves lastSyncTime.
                    if (curTime - logCore.lastSyncTime > HelloLogCore.FLUSH_INTERVAL_MS) {
                        logCore.lastSyncTime = curTime
                        logCore.updateIndexManifest(File(logDir))
                    }
                }
                HelloLogCore.MSG_FLUSH_LOG -> {
                    // Resetting the timer here keeps the next write from rebuilding the manifest
                    // again right away.
                    logCore.lastSyncTime = System.currentTimeMillis()
                    logCore.updateIndexManifest(File(logDir))
                }
                else -> {

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
