/*
 * Deletes AudioRecord rows matching a file path on the IO dispatcher, suspending the caller until
 * the delete is done.
 */
package com.cytavel.middle.securitycenter.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 描述：根据文件路径删除AudioRecord表中的一条数据
 *
 */
internal suspend fun AudioRecordDBHelper.deleteByFilePath(filePath: String) {
    suspendCoroutine<Unit> { continuation ->
        GlobalScope.launch(Dispatchers.IO) {
            // A null dao skips the delete, but the caller still resumes.
            dao?.deleteByFilePath(filePath)
            continuation.resume(Unit)
        }
    }
}
