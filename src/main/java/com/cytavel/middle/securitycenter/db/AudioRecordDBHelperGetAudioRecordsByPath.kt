/*
 * Looks up AudioRecord rows by file path on the IO dispatcher and gives back only the first match,
 * or null.
 */
package com.cytavel.middle.securitycenter.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 描述：根据文件路径获取数据
 *
 */
internal suspend fun AudioRecordDBHelper.getAudioRecordsByPath(filePath:String): AudioRecordEntity? {
    return suspendCoroutine { continuation ->
        GlobalScope.launch(Dispatchers.IO) {
            val list = dao?.getAudioRecordsByPath(filePath)
            // A null dao and an empty list both resume with null; with three matching rows, only
            // the first is returned.
            if (list != null && list.isNotEmpty()) {
                continuation.resume(list.first())
            } else {
                continuation.resume(null)
            }
        }
    }
}
