package com.cytavel.ads.download

import com.cytavel.ads.ext.logd
import com.cytavel.ads.seeting.Setting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URL

object HBDownloadManager {
    /** Queues [worker] with [data] (one at a time per worker class; a new one replaces a waiting one). */
    fun startWorker(data: androidx.work.Data, worker: Class<out androidx.work.ListenableWorker>) {
        val context = com.cytavel.ads.utils.AdsUtil.app
        val workManager = try {
            androidx.work.WorkManager.getInstance(context)
        } catch (e: IllegalStateException) {
            androidx.work.WorkManager.initialize(context, androidx.work.Configuration.Builder().build())
            androidx.work.WorkManager.getInstance(context)
        }
        workManager.enqueueUniqueWork(
            worker.name,
            androidx.work.ExistingWorkPolicy.REPLACE,
            androidx.work.OneTimeWorkRequest.Builder(worker).setInputData(data).build()
        )
    }

    /** Downloads [url] into Setting.PATH/[fileName]; false when it fails or no path is set. */
    suspend fun downloadFile(url: String, fileName: String): Boolean = withContext(Dispatchers.IO) {
        val dir = Setting.PATH ?: return@withContext false
        val target = File(dir, fileName)
        val tmp = File(dir, "$fileName.tmp")
        try {
            File(dir).mkdirs()
            URL(url).openStream().use { input -> tmp.outputStream().use { input.copyTo(it) } }
            tmp.renameTo(target)
        } catch (e: Exception) {
            tmp.delete()
            logd("素材下载失败 $url")
            false
        }
    }
}
