/*
 * Fetches the current user's AudioRecord rows with a given status on the IO dispatcher, returning
 * an empty list when dao or the user id is missing.
 */
package com.cytavel.middle.securitycenter.db

import android.text.TextUtils
import com.cytavel.dbbundle.accessor.DBAccessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 描述：查找数据库表中当前用户指定状态的数据列表
 *
 * @param status
 * @return 返回查到的数据列表
 */
internal suspend fun AudioRecordDBHelper.getAudioRecordsByUserAndStatus(status: Int): List<AudioRecordEntity> {
    return suspendCoroutine { continuation ->
        GlobalScope.launch(Dispatchers.IO) {
            if (dao != null) {
                val userId = DBAccessor.getInstance().getUserDBAccessor()?.getUserId()
                // isEmpty is also true for a null id, so userId!! is only reached with a non-empty
                // value.
                if (!TextUtils.isEmpty(userId)) {
                    continuation.resume(dao!!.getAudioRecordsByUserAndStatus(userId!!, status))
                    // Returning here prevents a second resume by the fallback below.
                    return@launch
                }
            }
            continuation.resume(listOf())
        }
    }
}
