/*
 * Keeps a 15-character identifier in a hidden file in the shared Documents directory, appends log
 * text to that same file, and sends a patch-result event through HiUBT. appendLog only writes to a
 * file that already exists, so loadOrCreateHfid must have created it first. Every public method
 * catches its own exceptions, so storage or tracking errors never reach the caller.
 * loadOrCreateHfid signals any failure by returning an empty string.
 */
package com.cytavel.hotfix.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ExposeEvent
import java.io.File
import java.time.LocalDateTime
import java.util.UUID

class HotfixUUIDCore {

    companion object {

        private val logFileName = ".hflog"

        /**
         * On API levels above Q (29) this returns true without checking anything. On Q and below
         * it asks the package manager whether WRITE_EXTERNAL_STORAGE is granted to this package.
         */
        private fun hasStoragePermission(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                true
            } else {
                context.packageManager.checkPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        context.packageName) == PackageManager.PERMISSION_GRANTED
            }
        }

        /**
         * Returns the id read from the file's first line, or makes and stores a new one. It
         * returns an empty string when permission is missing, the directory is null, or any step
         * throws. For example, a first line with no '=' makes the [1] lookup throw.
         */
        fun loadOrCreateHfid(context: Context): String {
            return try {
                if (hasStoragePermission(context)) {
                    val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                            ?: return ""
                    if (!path.exists()) {
                        path.mkdir()
                    }
                    val logFile = File(path, logFileName)
                    if (logFile.exists()) {
                        // The file starts with the line "hfid=<id> "; log lines follow it
                        val oldHFID = logFile.readLines()[0].split("=")[1].trim()
                        return oldHFID
                    } else {
                        // Last 15 characters of a random UUID without dashes
                        val uuid = UUID.randomUUID().toString().replace("-", "")
                        // The dashless UUID has 32 hex characters, so this keeps indexes 17 to 31.
                        val newHFID = uuid.substring(uuid.length - 15, uuid.length)
                        // A failed write is ignored and the new id is still returned. With no file
                        // saved, the next call will make a different id.
                        try {
                            logFile.createNewFile()
                            logFile.appendText("hfid=$newHFID \n")
                        } catch (e: Exception) {

                        }
                        return newHFID
                    }
                } else {
                    return ""
                }
            } catch (e: Exception) {
                return ""
            }
        }

        fun appendLog(context: Context?, content: String){
            if(context == null) return
            try {
                if (hasStoragePermission(context)) {
                    val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                            ?: return
                    val logFile = File(path, logFileName)
                    if(logFile.exists()) {
                        // On API 26 and up each entry is prefixed with LocalDateTime.now() and " :
                        // ". Older versions get only a leading space. No line break is added, so
                        // the caller's content decides where lines end.
                        val newContent = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) "${LocalDateTime.now()} : $content" else " $content"
                        logFile.appendText(newContent)
                    }
                }
            }catch (e:Exception) {

            }
        }

        /**
         * Sends one ExposeEvent with the outcome as the string "true" or "false" under
         * isPatchSuccess. A tracking error is dropped.
         */
        fun reportPatchResult(patchSuccess: Boolean) {
            try {
                val event = ExposeEvent("platform", "tinker_hotfix", "has_patch", "has_patch", 1)
                event.putBusinessInfo("isPatchSuccess", patchSuccess.toString())
                HiUBT.getInstance().track(event)
            } catch (e: Exception) {

            }
        }
    }
}
