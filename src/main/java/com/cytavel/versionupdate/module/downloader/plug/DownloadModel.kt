package com.cytavel.versionupdate.module.downloader.plug

/** A finished or partial download kept for an update. */
class DownloadModel(val url: String, val filePath: String)
