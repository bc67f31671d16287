/*
 * File helpers: one reads the length of a media file and two create a directory or file under a
 * parent, each returning 0 or null rather than failing.
 */
package com.cytavel.middle.securitycenter.util

import android.media.MediaPlayer
import java.io.File
import java.io.IOException

/**
 * Returns the duration in milliseconds as MediaPlayer reports it. A missing file or any exception
 * while preparing gives 0, and the player is always released.
 */
fun getMediaDuration(filePath: String): Int {
    val file = File(filePath)
    if (!file.exists()) {
        return 0
    }
    return try {
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(filePath)
            mediaPlayer.prepare()
            mediaPlayer.duration
        } finally {
            mediaPlayer.release()
        }
    } catch (e: Exception) {
        0
    }
}

inline fun getOrCreateDirectory(baseDir: File, name: String): File? {
    val entry = File(baseDir, name)
    // An existing plain file with this name blocks the directory and gives null.
    if (entry.exists() && !entry.isDirectory) {
        return null
    }
    // mkdir creates only one level, so a missing baseDir also gives null.
    return if (!entry.isDirectory && !entry.mkdir()) {
        null
    } else {
        entry
    }
}

@Throws(IOException::class)
inline fun createFile(dir: File, name: String): File? {
    val entry = File(dir, name)
    // mkdirs creates any missing parents first.
    if (!dir.exists() && !dir.mkdirs()) {
        return null
    }
    // If the file already exists, createNewFile returns false and null is returned. An IOException
    // is passed on to the caller.
    return if (!entry.createNewFile()) {
        null
    } else {
        entry
    }
}
