package com.cytavel.versionupdate.module.downloader

import com.cytavel.versionupdate.entity.UpdateInfo
import com.cytavel.versionupdate.listener.OnDownloadUpdateListener
import com.cytavel.versionupdate.module.downloader.plug.DownloadModel

interface IUpdateDownloader {
    fun getDownloadCache(updateInfo: UpdateInfo): DownloadModel?
    fun startDownload(updateInfo: UpdateInfo, downloadListener: OnDownloadUpdateListener?)
    fun cancelDownload()
}
