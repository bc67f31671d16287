/*
 * Inserts one AudioRecord entity through the DAO on the IO dispatcher and suspends the caller
 * until the insert has run.
 */
package com.cytavel.middle.securitycenter.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 描述：插入一条AudioRecord数据
 *
 * @param audioRecord
 */
internal suspend fun AudioRecordDBHelper.insertAudioRecord(audioRecord: AudioRecordEntity) {
    suspendCoroutine<Unit> { continuation ->
        GlobalScope.launch(Dispatchers.IO) {
            // A null dao skips the insert, but the caller still resumes.
            dao?.insert(audioRecord)
            continuation.resume(Unit)
        }
    }
}
