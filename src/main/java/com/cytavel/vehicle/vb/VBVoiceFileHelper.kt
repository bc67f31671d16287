/*
 * Maps voice file names to files in a fixed subdirectory of the cache directory, and removes old
 * ones. Names are flattened by replacing slashes with underscores. getVoiceFile and
 * voiceFileExists must apply the same mapping to find the same file.
 */
package com.cytavel.vehicle.vb

import android.content.Context
import com.cytavel.vehicle.vb.util.VBFileUtil
import java.io.File

object VBVoiceFileHelper {

    const val VOICE_DIR_NAME = "vehicle_voice_broadcast"

    @Suppress("ReturnCount")
    fun getVoiceDir(context: Context): File? {
        val cacheDir = VBFileUtil.getCacheDirectory(context)
        if (cacheDir.isNullOrEmpty()) {
            return null
        }
        return VBFileUtil.getOrCreateDirectory("$cacheDir/$VOICE_DIR_NAME")
    }

    @Suppress("ReturnCount")
    fun getVoiceFile(context: Context, fileName: String): File? {
        // For example, "a/b/c.mp3" becomes "a_b_c.mp3".
        val realFileName = fileName.replace("/", "_")
        val cacheDir = VBFileUtil.getCacheDirectory(context)
        if (cacheDir.isNullOrEmpty()) {
            return null
        }
        val voiceDir = VBFileUtil.getOrCreateDirectory("$cacheDir/$VOICE_DIR_NAME")
        val voiceFile = File(voiceDir, realFileName)
        // Returns null when the file cannot be created, which makes the OSS download return false
        // early.
        return if (VBFileUtil.createFileIfAbsent(voiceFile)) voiceFile else null
    }

    @Suppress("ReturnCount", "MagicNumber")
    fun cleanExpiredFiles(context: Context) {
        val cacheDir = VBFileUtil.getCacheDirectory(context)
        if (cacheDir.isNullOrEmpty()) {
            return
        }
        val voiceDir = File("$cacheDir/$VOICE_DIR_NAME")
        if (!voiceDir.exists() || !voiceDir.isDirectory) {
            return
        }
        val files = voiceDir.listFiles()
        if (files.isNullOrEmpty()) {
            return
        }
        for (file in files) {
            // Hours are rounded down by integer division. A file 168 hours and 59 minutes old
            // counts as 168 and is kept, while one 169 hours old is deleted.
            val hours = (System.currentTimeMillis() - file.lastModified()) / (1000 * 60 * 60L)
            // Delete all voice broadcast files that were last modified more than 7 days ago.
            if (hours > 24 * 7) {
                VBFileUtil.deleteRecursively(file)
            }
        }
    }

    fun voiceFileExists(context: Context, fileName: String): Boolean {
        val cacheDir = VBFileUtil.getCacheDirectory(context)
        val realFileName = fileName.replace("/", "_")
        val cacheFile = File("$cacheDir/$VOICE_DIR_NAME/$realFileName")
        return cacheFile.exists()
    }
}
