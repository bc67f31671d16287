/*
 * Downloads style text over HTTP, sharing one fetch among all callers whose URLs match before the
 * query string. styleMap, keyed by that base URL, holds the waiting tasks; download registers a
 * task and, only for the first caller, starts an IO coroutine that reads the body, checks its MD5
 * and supportVersion from the query, then notifies the group. takeTasks and cancelDownload both
 * remove a URL's list under a lock on styleMap, so each group is notified by whichever removes it
 * first.
 */
package com.cytavel.magiccube.net

import android.net.Uri
import com.cytavel.magiccube.StyleManager
import com.cytavel.magiccube.net.api.StyleDownloadService
import com.cytavel.magiccube.parser.DSLParser
import com.cytavel.magiccube.utils.AppBasicInfoUtils
import com.cytavel.magiccube.utils.EncryptUtils
import com.cytavel.publicbundle.logger.Logger
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class StyleDownloader {

    interface StyleDownloadListener {
        fun onSuccess(url: String, styleStr: String)
        fun onError(url: String, code: Int)
    }

    /**
     * Only the task that launched the fetch gets its call set; joined tasks keep null, so
     * cancelling the group cancels the one shared call.
     */
    inner class DownloadTask {
        var listener: StyleDownloadListener? = null
        var call   : Call? = null
    }

    private var service: StyleDownloadService? = null

    /**
     * Maps a base URL to the tasks waiting on its single fetch; an entry lives from the first
     * download call until takeTasks or cancelDownload removes it.
     */
    private val styleMapLazy    = lazy { ConcurrentHashMap<String, ArrayList<DownloadTask>>() }
    private val okHttpClientLazy= lazy { BaseConfig().createHttpClient() }

    val styleMap: ConcurrentHashMap<String, ArrayList<DownloadTask>>
        get() = styleMapLazy.value

    val okHttpClient: OkHttpClient
        get() = okHttpClientLazy.value

    fun cancelDownload(orgUrl: String) {
        val url      = extractBaseUrl(orgUrl)
        // Removing the list under the lock means the running fetch's takeTasks later finds nothing
        // and stays silent, so these listeners see only DOWNLOAD_CANCELLED.
        val taskList = synchronized(styleMap) { styleMap.remove(url) }
        taskList?.let {
            for (task in it) {
                task.call?.cancel()
                task.listener?.onError(orgUrl, DSLParser.ErrorCode.DOWNLOAD_CANCELLED)
            }
        }
    }

    /**
     * remove(url, taskList) succeeds only if the map still holds this exact list, so a cancelled
     * group, or a newer fetch's list under the same key, is never notified here.
     */
    private fun takeTasks(url: String, taskList: ArrayList<DownloadTask>): ArrayList<DownloadTask>? =
        synchronized(styleMap) { if (styleMap.remove(url, taskList)) taskList else null }

    fun download(orgUrl: String, listener: StyleDownloadListener) {
        val url = extractBaseUrl(orgUrl)
        if (url == null) {
            listener.onError(orgUrl, DSLParser.ErrorCode.INVALID_URL)
            return
        }

        val downloadTask    = DownloadTask()
        downloadTask.listener   = listener

        val taskList = ArrayList<DownloadTask>().apply { add(downloadTask) }

        // Check and insert share the lock so two callers racing on one URL cannot both start a
        // fetch; a late caller joins the existing list and returns.
        synchronized(styleMap) {
            if (styleMap.containsKey(url)) {
                styleMap[url]?.add(downloadTask)
                return
            }
            styleMap[url]= taskList
        }

        GlobalScope.launch(Dispatchers.IO) {

            val builder = Request.Builder()
            var resultStream    :InputStream? = null
            var bytesInputStream:InputStream? = null
            var response: Response? = null
            try {

                val request = builder
                        .url(url)
                        .build()

                val call   = okHttpClient.newCall(request)
                downloadTask.call= call

                val out    = ByteArrayOutputStream()
                // A failed request, a cancelled call and the !! on a null body all throw into the
                // catch block.
                val reqRet = call.execute()!!
                response = reqRet
                val bodyStream = reqRet.body()!!.byteStream()

                val buffer = ByteArray(1024)
                var length = bodyStream.read(buffer)

                while (length > -1) {
                    out.write(buffer, 0, length)
                    length = bodyStream.read(buffer)
                }

                out.flush()
                bodyStream.close()

                // Both streams wrap copies of the same bytes: one is read as text, the other
                // hashed, so the MD5 covers the raw body while readLine drops line breaks from
                // styleStr.
                resultStream        = ByteArrayInputStream(out.toByteArray())
                bytesInputStream    = ByteArrayInputStream(out.toByteArray())
                val reader   = BufferedReader(InputStreamReader(resultStream))

                val sb = StringBuffer()
                var line = reader.readLine()
                while (line != null) {
                    sb.append(line)
                    line = reader.readLine()
                }
                val styleStr = sb.toString()
                // orgUrl is the launching caller's URL, so its md5 and supportVersion decide the
                // result and it is the URL passed to every joined listener.
                val mdVerify= verifyMd5(orgUrl,bytesInputStream.readBytes())
                if (mdVerify){
                    Logger.d("MD5验证成功")
                    if (isSupportVersion(orgUrl)) {
                        val takenTasks = takeTasks(url, taskList)
                        takenTasks?.let {
                            for (task in it) {
                                task.listener?.onSuccess(orgUrl, styleStr)
                            }
                        }
                    } else {
                        val takenTasks = takeTasks(url, taskList)
                        takenTasks?.let {
                            for (task in it) {
                                task.listener?.onError(orgUrl, DSLParser.ErrorCode.VERSION_NOT_SUPPORTED)
                            }
                        }
                    }
                }else {
                    Logger.d("MD5验证失败")
                    val takenTasks = takeTasks(url, taskList)
                    takenTasks?.let {
                        for (task in it) {
                            task.listener?.onError(orgUrl, DSLParser.ErrorCode.DOWNLOAD_FAILED)
                        }
                    }
                }
            } catch (e: Exception) {
                // A non-numeric version segment in isVersionSupported also lands here and reports
                // DOWNLOAD_FAILED.
                e.printStackTrace()

                val takenTasks = takeTasks(url, taskList)
                takenTasks?.let {
                    for (task in it) {
                        task.listener?.onError(orgUrl, DSLParser.ErrorCode.DOWNLOAD_FAILED)
                    }
                }
            } finally {
                resultStream?.close()
                bytesInputStream?.close()
                response?.close()
            }
        }
    }
    fun verifyMd5(orgUrl: String,json : ByteArray):Boolean {
        // Compares the uppercased md5 query parameter with EncryptUtils.md5 of the bytes by exact
        // string equality.
        val md5InServer  = Uri.parse(orgUrl).getQueryParameter("md5")?.toUpperCase()
        val file= json
        val md5InLocal = EncryptUtils.md5(file)
        return  md5InServer==md5InLocal
    }

     fun extractBaseUrl(orgUrl: String): String? {
        return try {
            val dslUrl = orgUrl.split("?")
            dslUrl[0]
        } catch (e: Exception) {
            Logger.e("DSL问题" + e.message.toString())
            null
        }

    }


    fun getService(): StyleDownloadService {
        // Built once from BaseConfig's Retrofit and reused on later calls.
        if (service == null) {
            service = BaseConfig().createRetrofit().create(StyleDownloadService::class.java)
        }

        return service!!
    }


    fun isSupportVersion(orgUrl: String):Boolean {
        val supportVersion = Uri.parse(orgUrl).getQueryParameter("supportVersion")?.toUpperCase()
        return  isVersionSupported(supportVersion)
    }


    // Compares the app version with the required one, segment by segment.
     fun isVersionSupported(targetVersion:String?):Boolean{
        // A null context or missing supportVersion yields false. Segments are compared only as far
        // as the local version goes, and the first difference decides: local 2.10.0 against 2.9 is
        // true at 10 > 9; local 2.3 against 2.3.1 is true since the third target segment is never
        // reached.
        if (StyleManager.getContext()!=null&&targetVersion!=null) {
            val context  = StyleManager.getContext()!!
            val localVersion = AppBasicInfoUtils.getVersionName(context)
            val localVersionList = localVersion.split(".")
            val targetVersionList = targetVersion.split(".")
            localVersionList.forEachIndexed { index, s ->
                if (targetVersionList.size > index) {
                    if (s.toInt() < targetVersionList[index].toInt()) {
                        return false
                    } else if (s.toInt() != targetVersionList[index].toInt()) {
                        return true
                    }
                }

            }
            return true
        }else{
            return false
        }
    }
}
