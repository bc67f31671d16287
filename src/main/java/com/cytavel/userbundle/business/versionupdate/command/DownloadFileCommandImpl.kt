package com.cytavel.userbundle.business.versionupdate.command

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/** Downloads a file (the new app package) with the system download manager, showing title and text in its notification. */
class DownloadFileCommandImpl(
    private val context: Context,
    private val title: String,
    private val description: String,
    private val fileName: String,
    private val url: String?
) {
    /** The download's id, or -1 when there is no url or no download manager. */
    fun execute(): Long {
        if (url.isNullOrEmpty()) return -1
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager ?: return -1
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(title)
            .setDescription(description)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
        return manager.enqueue(request)
    }
}
