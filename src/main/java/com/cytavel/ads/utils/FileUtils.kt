package com.cytavel.ads.utils

import com.cytavel.ads.seeting.Setting
import java.io.File

object FileUtils {
    /** The path of the downloaded ad file named [fileName] (see HBDownloadManager), or null when it is not there. */
    fun getAbsoluteFileName(fileName: String): String? {
        val dir = Setting.PATH ?: return null
        val file = File(dir, fileName)
        return if (file.isFile) file.absolutePath else null
    }
}
