package com.cytavel.versionupdate.module.downloader

import com.cytavel.versionupdate.init.InitDataHolder

/** Hands out the app's downloader: the configured one, else the system DownloadManager one. */
object AppUpdateDownLoadManager {
    private var defaultDownloader: IUpdateDownloader? = null

    @JvmStatic
    fun getDownLoader(): IUpdateDownloader {
        InitDataHolder.appConfig.downloader?.let { return it }
        return defaultDownloader ?: DefaultUpdateDownloader(InitDataHolder.appContext).also { defaultDownloader = it }
    }
}
