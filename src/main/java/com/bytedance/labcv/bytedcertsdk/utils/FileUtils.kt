package com.bytedance.labcv.bytedcertsdk.utils

import java.io.File

object FileUtils {

    /**
     * Deletes the file at path; true when it is gone afterwards.
     */
    @JvmStatic
    fun deleteFileByPath(path: String?): Boolean {
        if (path.isNullOrEmpty()) {
            return false
        }
        val file = File(path)
        return !file.exists() || file.delete()
    }
}
