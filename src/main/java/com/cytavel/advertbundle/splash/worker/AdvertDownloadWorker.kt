/*
 * Runs as a one-off WorkManager job that fetches the splash advert configuration, stores its
 * position and guide data, and keeps a local cache of advert media in step with the returned guide
 * list. doWork drives the flow: after a successful response it saves the data and calls
 * removeExpiredFiles, which deletes stale cache files and fills downloadFiles with the expected
 * file for each advert. It then downloads each missing file through downloadFile. downloadFiles is
 * shared state indexed in parallel with the advert list, so removeExpiredFiles must run before the
 * download loop. Each file is streamed to a temporary file in the same directory and then copied
 * to the target.
 */
package com.cytavel.advertbundle.splash.worker

import android.content.Context
import android.os.Environment
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cytavel.advertbundle.Advert
import com.cytavel.advertbundle.netapi.client.AdvertNetClient
import com.cytavel.advertbundle.netapi.service.AdRequestService
import com.cytavel.advertbundle.splash.model.api.SplashAdvertRequest
import com.cytavel.advertbundle.splash.model.entity.AdInfo
import com.cytavel.advertbundle.splash.model.entity.AdvertBean
import com.cytavel.advertbundle.utils.AdUtil
import com.cytavel.advertbundle.utils.AdUtils
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.bundlelibrary.util.Base64
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.publicbundle.utils.FileUtils
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.publicbundle.utils.TipUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

/**
 * 类描述：开屏广告下载worker
 */
class AdvertDownloadWorker(var context: Context, params: WorkerParameters) : Worker(context, params) {

    /**
     * Directory holding both the cached advert media and the temporary download files;
     * removeExpiredFiles deletes every file in it that the current list doesn't expect.
     */
    private val downloadDir: String = FileUtils.getFilePath(context, Environment.DIRECTORY_DCIM)
    /**
     * Expected cache file for each advert, in list order, filled by removeExpiredFiles; doWork
     * reads downloadFiles[i] for advertInfoList[i], so the two must stay aligned.
     */
    private val downloadFiles = ArrayList<File>()

    companion object {
        private val TAG = AdvertDownloadWorker::class.java.name

        /**
         * 添加Worker到工作列表
         */
        @JvmStatic
        fun enqueueWork() {
            val workManager = WorkManager.getInstance(Advert.getApplication())
            val request = OneTimeWorkRequest.Builder(AdvertDownloadWorker::class.java).build()
            // With ExistingWorkPolicy.KEEP under the unique name "download", a call made while a
            // job of that name is still pending or running is dropped, so repeated calls don't
            // stack downloads.
            workManager.beginUniqueWork("download", ExistingWorkPolicy.KEEP, request).enqueue()
        }
    }

    /**
     * Does nothing when the target already exists. Errors thrown by execute() are not caught here;
     * they reach the catch in doWork, which fails the job. I/O errors while streaming or copying
     * are only logged, so doWork goes on with the next advert.
     */
    private fun downloadFile(url: String, file: File) {
        if (file.exists()) {
            return
        }
        var input: InputStream? = null
        var output: FileOutputStream? = null
        // 临时文件名采用base64编码
        val tempFile = File(downloadDir, Base64.encode(file.name.toByteArray(Charset.forName("utf-8")),0,file.name.toByteArray(Charset.forName("utf-8")).size))
        // A temporary file left by an earlier attempt is removed so the new download starts from
        // empty.
        if (tempFile.exists()) {
            tempFile.delete()
        }
        val request = Request.Builder().url(url).build()
        val okHttpClient = OkHttpClient.Builder().build()

        val response = okHttpClient.newCall(request).execute()
        if (response.isSuccessful) {
            val buf = ByteArray(4096)
            var len = 0L
            try {
                val body = response.body()
                if (body == null) {
                    HiLogger.info(TAG,">>>下载失败")
                    return
                }
                val length = body.contentLength()
                input = body.byteStream()
                output = FileOutputStream(tempFile)
                do {
                    val bytesRead = input.read(buf)
                    // read returns -1 at end of stream, which ends the loop.
                    if (bytesRead <= 0)
                        break
                    output.write(buf, 0, bytesRead)
                    len += bytesRead.toLong()
                    // Progress percent: after 2048 of 8192 bytes this logs 25. When the server
                    // sends no length, contentLength is -1 and the logged value is negative; this
                    // affects only the log.
                    HiLogger.info(TAG,">>>正在下载 " + (len * 1.0f / length * 100).toInt())
                } while (true)
                output.flush()
                // The target path is written only after the whole body has been saved. A read
                // error skips this copy, so the target stays absent and a later run tries it
                // again.
                FileUtils.copyFile(tempFile.path,file.path)
                HiLogger.info(TAG,">>>下载完成")
            } catch (e: IOException) {
                HiLogger.info(TAG,">>>下载失败---" + e)
                e.printStackTrace()
            } finally {
                try {
                    // Closing input closes the response body stream.
                    input?.close()
                    output?.close()
                } catch (e: IOException) {
                    HiLogger.info(TAG,">>>下载失败---" + e)
                    e.printStackTrace()
                }

            }
        } else {
            // Closing the body of a failed response releases its connection.
            response.body()?.close()
            HiLogger.info(TAG,">>>下载失败")
        }
    }

    /**
     * Builds the expected file for each advert from the last path segment of contentId. It then
     * deletes every file in downloadDir that doesn't match one of them by path. With a null or
     * empty list nothing is expected, so every file there is deleted.
     */
    private fun removeExpiredFiles(advertInfoList: List<AdInfo>?) {
        val fileList = File(downloadDir).listFiles()
        if (!advertInfoList.isNullOrEmpty()) {
            for (adInfo in advertInfoList) {
                val file: File? = File(downloadDir, FilenameUtils.getName(adInfo.contentId))
                downloadFiles.add(file!!)
            }
        }
        // 删除不在当前广告列表中的文件及其对应的提示记录
        for (cacheFile in fileList.subtract(downloadFiles)) {
            HiLogger.info(TAG, "过期文件文件名" + cacheFile.name)
            // Tip records are keyed by these prefixes plus the file name, so they are removed
            // together with the file.
            TipUtils.clearTips(context, "last_freedeposit_ridecard_count" + cacheFile.name, "last_freedeposit_ridecard_time" + cacheFile.name)
            cacheFile.delete()
        }
    }

    /**
     * Returns failure only when an exception is thrown. A non-successful HTTP status, or a
     * response whose isSuccess isn't true, still returns success without saving anything.
     */
    override fun doWork(): Result {
        HiLogger.info(TAG,"获取广告信息,后续独立接口调用！！！")
        try {
            val networkResponse = AdvertNetClient.getPlatformService(AdRequestService::class.java).loadSplashAdvert(SplashAdvertRequest()).execute()

            if (networkResponse.isSuccessful) {
                val response: HiResponse<AdvertBean>? = networkResponse.body()
                // Position and guide info are saved before any file work, so they are stored even
                // if a later download throws.
                if (response?.isSuccess == true) {
                    AdUtils.savePosInfo(context, response.data.posInfo, response.data.evPosInfo, response.data.taxiPosInfo)
                    AdUtils.saveEndPosInfo(context, response.data.endPosInfo, response.data.evEndPosInfo)
                    val advertInfoList: List<AdInfo>? = response.data.guideInfo
                    AdUtil.saveGuideInfo(context, JsonUtils.toJson(advertInfoList))
                    // Must run before the loop below, because it fills downloadFiles, which the
                    // loop indexes with i.
                    removeExpiredFiles(advertInfoList)
                    if (!advertInfoList.isNullOrEmpty()) {
                        for (i in 0 until advertInfoList.size) {
                            val info = advertInfoList[i]
                            val cacheFile = downloadFiles[i]
                            if (!cacheFile.exists()) {
                                // mediaType 2 selects videoUrl; any other value selects
                                // highQualityImgUrl.
                                val isVideo = info.mediaType == 2
                                val downUrl: String? = if (isVideo) {
                                    info.videoUrl
                                } else {
                                    info.highQualityImgUrl
                                }
                                // Adverts with no URL for their media type are skipped and stay
                                // without a cached file.
                                if (!downUrl.isNullOrEmpty()) {
                                    HiLogger.info(TAG,"开始下载广告" + i)
                                    downloadFile(downUrl, cacheFile)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            HiLogger.error(TAG, e.message)
            return Result.failure()
        }
        return Result.success()
    }
}
