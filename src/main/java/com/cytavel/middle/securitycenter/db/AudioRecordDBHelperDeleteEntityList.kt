/*
 * Deletes a list of AudioRecord entities in one DAO call on the IO dispatcher and suspends the
 * caller until it completes.
 */
package com.cytavel.middle.securitycenter.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 描述：批量删除AudioRecord表中的数据
 *
 */
internal suspend fun AudioRecordDBHelper.deleteEntityList(entityList:List<AudioRecordEntity>) {
    suspendCoroutine<Unit> { continuation ->
        GlobalScope.launch(Dispatchers.IO) {
            // With a null dao nothing is removed, but the caller still resumes.
            dao?.deleteEntities(entityList)
            continuation.resume(Unit)
        }
    }
}
