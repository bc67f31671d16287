/*
 * Updates one AudioRecord entity through the DAO on the IO dispatcher, suspending the caller until
 * the update has run.
 */
package com.cytavel.middle.securitycenter.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun AudioRecordDBHelper.updateAudioRecord(audioRecord: AudioRecordEntity) {
    suspendCoroutine<Unit> { continuation ->
        GlobalScope.launch(Dispatchers.IO) {
            // If dao is null no update happens, but the caller still resumes.
            dao?.update(audioRecord)
            continuation.resume(Unit)
        }
    }
}
