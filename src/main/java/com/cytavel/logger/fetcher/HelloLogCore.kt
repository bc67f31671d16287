/*
 * Writes tagged log lines into per-tag files under the external files directory's "hellolog"
 * folder, on one background HandlerThread. enqueueLog wraps tag and text in a message for
 * LoggerWorkHandler. That handler calls initLogDir, getLogFile and updateIndexManifest on the
 * worker thread. Files are named "<tag>.<create time in ms>", and createTimes maps each tag to its
 * current file. init must get a non-null context first; otherwise no directory is resolved and the
 * worker drops every message.
 */
package com.cytavel.logger.fetcher

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.cytavel.logger.helper.HelloLogConfigHelper
import com.cytavel.logger.lifecycle.LifeCycleHelper
import com.cytavel.publicbundle.logger.Logger

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class HelloLogCore {

    companion object {

        const val TAG = "hellolog"

        const val MSG_WRITE_LOG = 1

        const val MSG_FLUSH_LOG = 2

        private const val MANIFEST_NAME = "index.manifest"

        private const val SECOND_MS = 1000L
        private const val MINUTE_MS = SECOND_MS * 60
        private const val HOUR_MS = MINUTE_MS * 60
        private const val DAY_MS = HOUR_MS * 24

        /**
         * 每5分钟查询一次manifest更新文件，更新最新列表
         */
        const val FLUSH_INTERVAL_MS = 5 * MINUTE_MS
        /**
         * 5 * 1024 * 1024 = 5,242,880 bytes; a file rolls over once its length exceeds this.
         */
        private const val MAX_FILE_SIZE = 1024 * 1024 * 5
        /**
         * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, the age after which updateIndexManifest
         * deletes a file.
         */
        private const val WEEK_MS = DAY_MS * 7

        @JvmStatic
        val instance: HelloLogCore = HelloLogCore()

        /**
         * Date and time are joined by a slash; used for manifest fields and for each written line.
         */
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd/HH:mm:ss")

        @JvmStatic
        val dateFormat: SimpleDateFormat
            get() = DATE_FORMAT

    }


    /**
     * Volatile so the unlocked first check in obtainHandler sees a handler published by another
     * thread.
     */
    @Volatile var handler: Handler? = null
    private var handlerThread: HandlerThread? = null

    private var appContext: Context? = null

    /**
     * Creates the worker thread and handler only once; the second check inside the lock stops two
     * callers from each starting a thread.
     */
    private fun obtainHandler(): Handler? {
        if (this.handler == null) {
            synchronized(this@HelloLogCore) {
                if (this.handler != null) return handler
                this.handlerThread = HandlerThread(TAG)
                if (this.handlerThread != null) {
                    this.handlerThread!!.start()
                    val looper = this.handlerThread!!.looper
                    handler = LoggerWorkHandler(looper, this)
                }
            }
        }
        return handler
    }


    /**
     * Time of the last manifest rebuild, set only by LoggerWorkHandler.
     */
    var lastSyncTime: Long = 0


    var logDir:String ? = null


    private var indexLoaded = false

    private val createTimes = HashMap<String, Long>()

    /**
     * Seeds createTimes from existing files, keeping the newest time per tag. For example,
     * "net.100" and "net.200" leave net mapped to 200, so writes resume the newest file.
     */
    private fun loadExistingIndex() {
        val arrayOfFileName: Array<String>? = File(logDir).list()
        if (arrayOfFileName != null)
        for (fileName in arrayOfFileName) {
            // 忽略 manifest 文件
            if (fileName == MANIFEST_NAME) {
                continue
            }
            // hellolog文件名若无合法性校验，则会crash
            val separatorIndex: Int = fileName.indexOf(".")
            // A result of -1 (no dot) or 0 (leading dot) gives no usable tag, so the name is
            // skipped.
            if (separatorIndex <= 0) {
                continue
            }
            val baseName: String = fileName.substring(0, separatorIndex)
            // Only the first dot splits the name, so "a.b.5" yields the suffix "b.5", which is not
            // numeric and is skipped.
            val childCreateTime: Long = (fileName.substring(separatorIndex + 1).toLongOrNull())?:continue
            val existedTime: Long? = createTimes[baseName]
            if (existedTime == null || childCreateTime > existedTime) {
                createTimes[baseName] = childCreateTime
            }
        }
    }


    /**
     * Without a context it only logs the config flag and returns, leaving appContext null.
     */
    fun init(context: Context?) {
        val userTravelEnable = HelloLogConfigHelper.isRouteNetworkUploadInTime()
        Log.d(TAG, "HelloLogCore init, userTravelEnable = $userTravelEnable" )
        context?:return
        if (userTravelEnable) {
            LifeCycleHelper.setUp(context)
        }
        appContext = context.applicationContext
        // The delayed flush rebuilds the manifest about ten seconds after start and sets
        // lastSyncTime.
        obtainHandler()?.sendEmptyMessageDelayed(MSG_FLUSH_LOG,10 * SECOND_MS)
    }


    /**
     * 更新index映射文件，用于快速检索日志文件名
     */
    fun updateIndexManifest(logDir: File) {
        val fileDates: StringBuilder = StringBuilder()
        val files: Array<File> = logDir.listFiles()
        val fileCreateTimes: HashMap<String, Long> = HashMap()
        // Create time is the number after the first dot; names without one get no entry and, with
        // a null key, sort before dated files.
        files.forEach { f -> f.name.substringAfter(".", "").toLongOrNull()?.let { fileCreateTimes[f.name] = it } }
        val sortedFiles: ArrayList<File> = ArrayList()
        sortedFiles.addAll(files)
        if (sortedFiles.size > 1) {
            sortedFiles.sortBy {
                fileCreateTimes[it.name]
            }
        }
        val curTime: Long = System.currentTimeMillis()
        // The manifest file itself is never listed, and files last modified more than a week ago
        // are deleted instead of listed.
        sortedFiles.forEach {
            if (it.name == MANIFEST_NAME) {
                return@forEach
            }
            if (it.lastModified() < (curTime - WEEK_MS)) {
                it.delete()
                return@forEach
            }
            // Writes an empty create field when no time was parsed or it is not positive.
            val createTime: String = (fileCreateTimes[it.name]?.takeIf { it > 0 }?.let {
                DATE_FORMAT.format(Date(it))
            }) ?: ""
            // Each line reads "name | create:<time> | lastModified:<time> | size:<bytes>".
            fileDates.append(it.name).append(" | ").append("create:").append(createTime).append(" | ")
                    .append("lastModified:").append(DATE_FORMAT.format(Date(it.lastModified()))).append(" | ").append("size:")
                    .append(it.length()).append("\n")
        }
        val manifestFile = File(logDir, MANIFEST_NAME)
        // Rewrites the whole manifest on each call rather than appending.
        manifestFile.writeText(fileDates.toString())
    }


    class LogItem (
        val tag:String = "",
        val msg:String = ""
    )


    /**
     * 将日志投递到工作线程写入文件
     */
    fun enqueueLog(tag: String, msg:String) {
        /**
         * The tag is logged before the empty check, so even rejected calls leave a trace.
         */
        Logger.log(TAG, "log tag = ".plus(tag))
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
            return
        }
        /**
         * Drops the log silently if no handler could be created.
         */
        val handler:Handler = obtainHandler()?:return
        val message: Message = Message.obtain(handler)
        message.what = MSG_WRITE_LOG
        message.obj = HelloLogCore.LogItem(
            tag,
            msg
        )
        message.sendToTarget()
    }

    /**
     * 选择一个本次可写入的日志文件
     * 为尽量减少并发写入产生的语义冲突，此处采用空间换时间的策略，以多个子文件存储每条数据
     */
    fun getLogFile(tag: String): File {
        // Runs on the worker after initLogDir, so the directory scan sees the resolved logDir.
        if (!indexLoaded) {
            loadExistingIndex()
            this.indexLoaded = true
        }
        var createTime: Long? = createTimes[tag]
        if (createTime == null) {
            createTime = System.currentTimeMillis()
            createTimes[tag] = createTime
        }
        var selectedFile = File(logDir, "$tag.$createTime")
        // Example: tag net first used at 1000 writes "net.1000"; once that file passes 5 MiB, a
        // call at 9000 switches to "net.9000" and records it for later calls.
        if (selectedFile.exists() && selectedFile.length() > MAX_FILE_SIZE) {
            val createTimeNew = System.currentTimeMillis()
            createTimes[tag] = createTimeNew
            selectedFile = File(logDir, "$tag.$createTimeNew")
        }
        return selectedFile
    }


    /**
     * logDir stays null when there is no appContext or the external directory does not exist.
     */
    fun initLogDir() {
        val extDir: File? = appContext?.getExternalFilesDir(null)
        extDir?.takeIf { it.exists() }?.let {
            val logDirFile = File(it, "hellolog")
            if (!logDirFile.exists()) logDirFile.mkdirs()
            this.logDir = logDirFile.path
        }
    }


    /**
     * Leaves the log files alone and only asks LifeCycleHelper to report the startup page.
     */
    fun flushNow() {
        Log.d(TAG, "force sync fetch log to file");
        LifeCycleHelper.reportStartUpPage()
    }
}
