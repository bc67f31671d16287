/*
 * Downloads an update package through the system DownloadManager and reports start, progress,
 * success and failure both to a per-call listener and to the listener held in
 * InitDataHolder.appConfig. startDownload stores the listener, notifies start, then enqueues a
 * request. A ContentObserver on the downloads provider triggers queryDownloadProgress on each
 * change, which turns byte counts into a percentage. A broadcast receiver created per download
 * handles the completion broadcast. The enqueued download id is shared state: the observer queries
 * by it, cancelDownload removes by it, and the receiver keeps its own copy to match completion
 * broadcasts.
 */
package com.cytavel.versionupdate.module.downloader

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.text.TextUtils

import com.cytavel.majia.R
import com.cytavel.versionupdate.entity.UpdateInfo
import com.cytavel.versionupdate.init.InitDataHolder
import com.cytavel.versionupdate.listener.OnDownloadUpdateListener
import com.cytavel.versionupdate.module.downloader.plug.DownloadModel
import com.cytavel.versionupdate.utils.UpdateUtils

import java.io.File

/**
 * 下载管理器
 */
class DefaultUpdateDownloader(val context: Context) : IUpdateDownloader {

    /**
     * Assigned in startDownloadByDownloadManager before the observer is registered, so progress
     * queries only run once it is set.
     */
    private var downloadManager: DownloadManager? = null
    /**
     * Id returned by enqueue; 0 means nothing has been enqueued yet, which cancelDownload uses to
     * skip the remove call.
     */
    private var downloadId: Long = 0L
    private var mDownloadUpdateListener: OnDownloadUpdateListener? = null

    /**
     * Always null, so no earlier download is offered for reuse.
     */
    override fun getDownloadCache(updateInfo: UpdateInfo): DownloadModel? {
        return null
    }

    /**
     * The listener is stored before startDownloadByDownloadManager runs so that the completion
     * receiver created there captures it.
     */
    override fun startDownload(
        updateInfo: UpdateInfo,
        downloadListener: OnDownloadUpdateListener?
    ) {
        mDownloadUpdateListener = downloadListener
        downloadListener?.let {
            it.onStartDownload()
        }
        InitDataHolder.appConfig.onDownloadUpdateListener?.run {
            onStartDownload()
        }
        startDownloadByDownloadManager(updateInfo)
    }

    /**
     * Removes the enqueued download if there is one, reports failure to the per-call listener
     * only, and stops progress observation.
     */
    override fun cancelDownload() {
        if (downloadId != 0L) {
            downloadManager?.remove(downloadId)
        }
        mDownloadUpdateListener?.run {
            mDownloadUpdateListener?.onDownloadFailed()
        }
        unRegisterDownLoadContentObserver()
    }

    /**
     * Reads the single row for downloadId. A failed status only stops observation here; failure
     * callbacks come from the STATUS_FAILED branch of DownloadCompleteReceiver. Query errors are
     * ignored and the cursor is always closed.
     */
    private fun queryDownloadProgress() {
        val query = DownloadManager.Query().setFilterById(downloadId)
        var cursor: Cursor? = null
        try {
            cursor = downloadManager!!.query(query)
            if (cursor != null && cursor.moveToFirst()) {
                val status: Int = cursor.getInt(
                    cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                )
                if (status == DownloadManager.STATUS_FAILED) {
                    unRegisterDownLoadContentObserver()
                    return
                }
                val currentBytes: Int = cursor.getInt(
                    cursor.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR
                    )
                )
                val totalBytes: Int = cursor.getInt(
                    cursor.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES
                    )
                )
                // DownloadManager reports total size as -1 until it is known, so a percentage is
                // only computed once it is positive; for example 2,500,000 of 10,000,000 bytes
                // gives 25.
                if (currentBytes >= 0 && totalBytes > 0) {
                    // Float division avoids integer division yielding 0; toInt truncates, so 9,999
                    // of 10,000 bytes yields 99, not 100.
                    val currentProgress =
                        (currentBytes.toFloat() / totalBytes.toFloat() * 100).toInt()
                    mDownloadUpdateListener?.run {
                        onProgress(currentProgress)
                    }
                    InitDataHolder.appConfig.onDownloadUpdateListener?.run {
                        onProgress(currentProgress)
                    }
                    // Reaching 100 only stops observation; success is reported by the completion
                    // receiver.
                    if (currentProgress >= 100) {
                        unRegisterDownLoadContentObserver()
                    }
                }
            }
        } catch (e: Exception) {
        } finally {
            cursor?.close()
        }
    }

    /**
     * Change callbacks are delivered through this Handler, which binds to the looper of the thread
     * that constructs the downloader.
     */
    private val mDownLoadChangeObserver = DownloadChangeObserver(
        Handler()
    )

    /**
     * Every change notification from the downloads provider triggers a fresh query; the query
     * itself narrows back to downloadId.
     */
    inner class DownloadChangeObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            queryDownloadProgress()
        }
    }

    /**
     * notifyForDescendants is true so that changes to individual download rows under my_downloads
     * also notify this observer. Registration errors are ignored.
     */
    private fun registerDownloadContentObserver() {
        try {
            mDownLoadChangeObserver?.run {
                context.contentResolver.registerContentObserver(
                    Uri.parse("content://downloads/my_downloads"),
                    true,
                    this
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Shared stop point for failure, 100% progress, cancel and enqueue errors; unregister errors
     * are ignored.
     */
    private fun unRegisterDownLoadContentObserver() {
        try {
            mDownLoadChangeObserver?.run {
                context.contentResolver.unregisterContentObserver(this)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 使用DM下载器
     */
    private fun startDownloadByDownloadManager(updateInfo: UpdateInfo) {
        // A null or empty URL ends here with no further callback and nothing enqueued.
        updateInfo.url?.run {
            if (TextUtils.isEmpty(this)) {
                return
            }

            downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val request = DownloadManager.Request(Uri.parse(this))

            //设置文件类型
            request.setMimeType("application/vnd.android.package-archive")
            request.setTitle(UpdateUtils.getAppName(context))
            request.setDescription(context.getString(R.string.app_update_str_version_update_downloading))
            //一般将Notication显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // The file name is the URL's last path segment, e.g. a URL ending in /app-v2.apk saves
            // as Downloads/app-v2.apk.
            try {
                //下载APK的位置，系统下载文件夹下面，文件名取自下载地址
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    substringAfterLast("/")
                )
                // The id is stored before the observer and receiver are set up, since both filter
                // by it. The receiver is registered with a broadcast permission, so only senders
                // holding ACCESS_DOWNLOAD_MANAGER reach it.
                downloadId = downloadManager!!.enqueue(request)

                //注册上下载状态变化监听
                registerDownloadContentObserver()

                //注册下载完成监听
                val receiver = DownloadCompleteReceiver(downloadId, mDownloadUpdateListener)
                //广播监听下载完成
                context.registerReceiver(
                    receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    "android.permission.ACCESS_DOWNLOAD_MANAGER", null
                )
            } catch (e: Exception) {
                // Any exception from destination setup, enqueue or registration stops observation
                // and is reported as failure to both listeners.
                e.printStackTrace()
                unRegisterDownLoadContentObserver()
                mDownloadUpdateListener?.onDownloadFailed()
                InitDataHolder.appConfig.onDownloadUpdateListener?.onDownloadFailed()
            }
        }
    }

    /**
     * Keeps its own copy of the id and listener as they were at enqueue time, so later
     * setDownloadUpdateListener calls do not reach it.
     */
    private class DownloadCompleteReceiver(
        private var downloadId: Long,
        private var mDownloadUpdateListener: OnDownloadUpdateListener? = null
    ) :
        BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Defaults to -1 when the extra is missing, which never equals a real id, so
            // checkStatus returns early.
            val longExtra = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
                checkStatus(context, longExtra)
            }
        }

        /**
         * 检测下载状态
         */
        private fun checkStatus(context: Context, completeDownloadId: Long?) {
            // Broadcasts for other downloads return before unregistering, keeping this receiver
            // alive for its own download.
            if (downloadId != completeDownloadId) {
                return
            }
            if (completeDownloadId == null) {
                return
            }
            val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val query = DownloadManager.Query()
            query.setFilterById(completeDownloadId)
            val c: Cursor? = manager.query(query)
            if (c != null) {
                if (c.moveToFirst()) {
                    val status: Int = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    val uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                    when (status) {
                        DownloadManager.STATUS_PAUSED -> {
                        }
                        DownloadManager.STATUS_PENDING -> {
                        }
                        DownloadManager.STATUS_RUNNING -> {
                        }
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            // Only the path component of the local URI is used; a null path sends
                            // no success callback.
                            val fileSchemePath = Uri.parse(uriString).path
                            fileSchemePath?.run {
                                val file = File(this)
                                mDownloadUpdateListener?.onDownloadSuccess(file)
                                InitDataHolder.appConfig.onDownloadUpdateListener?.onDownloadSuccess(
                                    file
                                )
                            }
                        }
                        DownloadManager.STATUS_FAILED -> {
                            UpdateUtils.onUpdateError(4000)
                            mDownloadUpdateListener?.onDownloadFailed()
                            InitDataHolder.appConfig.onDownloadUpdateListener?.onDownloadFailed()
                        }
                    }
                } else {
                    // No row for the id is treated the same as a failed download.
                    UpdateUtils.onUpdateError(4000)
                    mDownloadUpdateListener?.onDownloadFailed()
                    InitDataHolder.appConfig.onDownloadUpdateListener?.onDownloadFailed()
                }
                c.close()
            }
            // Reached for every matching broadcast whatever its status, so each receiver handles
            // exactly one download.
            context.unregisterReceiver(this)
        }

    }

    /**
     * 监听下载回调
     */
    fun setDownloadUpdateListener(mDownloadUpdateListener: OnDownloadUpdateListener) {
        // Replaces the listener used by progress and cancel, but not one already captured by a
        // running completion receiver.
        this.mDownloadUpdateListener = mDownloadUpdateListener
    }

    /**
     * 解除下载回调
     */
    fun removeDownloadUpdateListener() {
        if (mDownloadUpdateListener != null) {
            mDownloadUpdateListener = null
        }
    }

}
