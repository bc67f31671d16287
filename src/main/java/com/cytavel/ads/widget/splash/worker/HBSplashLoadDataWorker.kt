/*
 * Background work that refreshes cached ad data for one ad unit and downloads its image or video
 * assets. doWork reads the adUnitId input. requestAndDownload blocks on a coroutine that loads
 * ads, reads the JSON back from preferences and hands it to startDownWorker. Asset files are named
 * by the absolute hash code of their URL. Unreferenced files in Setting.PATH are deleted and only
 * missing assets are fetched. The work fails when the input is absent or the cached JSON cannot be
 * parsed.
 */
package com.cytavel.ads.widget.splash.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cytavel.ads.dataservice.AdsRepository
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.download.HBDownloadManager
import com.cytavel.ads.ext.logd
import com.cytavel.ads.seeting.Setting
import com.cytavel.ads.utils.JsonUtils
import com.cytavel.ads.utils.delegate.Preference
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import java.io.File
import kotlinx.coroutines.runBlocking

class HBSplashLoadDataWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    private val TAG = "HBSplashLoadDataWorker"

    companion object {
        /**
         * Suffix that forms the preference key of the has-advert flag read by HBAdSplashManager.
         */
        val HASADV_TAG = "_hasAdvert"
    }

    var context: Context = context

    private val coroutineSupport: CoroutineSupport by lazy {
        CoroutineSupport()
    }

    /**
     * 清除过期和已经存在的广告数据
     */
    private fun clearDeprecatedAndExistedFile(adSourcesBean: HBAdSourcesBean?): List<String>? {
        // 要下载的存放url集合
        val needDownloadUrlList = mutableListOf<String>()
        // 获取key集合对应的广告url集合
        adSourcesBean?.creative?.forEach { respondBean ->

            val url: String = (respondBean.modeSegment?.image?.url
                    ?: respondBean.modeSegment?.video?.videoUrl) ?: return@clearDeprecatedAndExistedFile null

            // The image URL is preferred over the video URL. A creative with neither makes the
            // whole function return null, so nothing is deleted or downloaded.
            needDownloadUrlList += url
        }
        val fileDirectory = Setting.PATH ?: return needDownloadUrlList
        // 删除过期素材
        val fileDirectoryList = File(fileDirectory).list() ?: return needDownloadUrlList
        // These names match those startDownWorker writes: a URL hashing to -123 is stored as file
        // 123.
        val needDownloadFileNameList = needDownloadUrlList.map { Math.abs(it.hashCode()).toString() }
        // Deletes each file in the directory whose name no current creative produces.
        for (needDeleteFile in fileDirectoryList.subtract(needDownloadFileNameList)) {
            logd("删除过期文件文件 $needDeleteFile")
            File(fileDirectory, needDeleteFile).delete()
        }
        // 过滤出来下载ad的url集合
        return needDownloadUrlList.filter { url ->
            Math.abs(url.hashCode()).toString() !in fileDirectoryList
        }
    }

    private fun requestAndDownload(adUnitId: String): Boolean {
        // runBlocking holds the worker thread until loading and downloads end, so doWork can
        // return its result synchronously.
        return runBlocking(coroutineSupport.coroutineContext) {
            // 读取广告数据并下载素材
            AdsRepository.loadAds(Tactics.ReadNetAndCache, true, emptyMap(), null, adUnitId)
            val cache by Preference(adUnitId, "")
            val adSourcesBean = JsonUtils.fromJson(cache, HBAdSourcesBean::class.java)
                ?: return@runBlocking false
            startDownWorker(adSourcesBean)
            return@runBlocking true
        }
    }

    suspend fun startDownWorker(adSourcesBean: HBAdSourcesBean?) {
        val downloadUrlList = clearDeprecatedAndExistedFile(adSourcesBean)
        // Null means some creative had no asset URL; empty means every asset is already on disk.
        if (downloadUrlList == null || downloadUrlList.isEmpty()) {
            logd("暂无需要下载的素材")
            return
        }
        for (downloadUrl in downloadUrlList) {
            val filePath = Math.abs(downloadUrl.hashCode()).toString()
            HBDownloadManager.downloadFile(downloadUrl, filePath)
        }
    }

    override fun doWork(): Result {
        val adUnitId = inputData.getString("adUnitId") ?: return Result.failure()
        return if (requestAndDownload(adUnitId)) {
            Result.success()
        } else {
            Result.failure()
        }
    }
}
