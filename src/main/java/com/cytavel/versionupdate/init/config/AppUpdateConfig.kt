package com.cytavel.versionupdate.init.config

import com.cytavel.versionupdate.listener.OnDownloadUpdateListener
import com.cytavel.versionupdate.module.downloader.IUpdateDownloader

class AppUpdateConfig {
    var textConfig: DefaultTextConfig = DefaultTextConfig()
    /** Off Wi-Fi, ask before downloading. */
    var isWifiOnly: Boolean = true
    /** Download a non-forced update in the background and close the screen. */
    var isBackgroundDownload: Boolean = false
    var onDownloadUpdateListener: OnDownloadUpdateListener? = null
    /** Receives update failures: 3000 a dialog failed to show, 4000 the download failed. */
    var onUpdateErrorListener: ((code: Int, msg: String?) -> Unit)? = null
    var downloader: IUpdateDownloader? = null
}
