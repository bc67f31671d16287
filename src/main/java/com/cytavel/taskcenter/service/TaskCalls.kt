package com.cytavel.taskcenter.service

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.taskcenter.ext.logDebug
import retrofit2.Call

/** Runs a task call and logs which action answered with which code. */
suspend fun <T> Call<HiResponse<T>>.executeTaskCall(action: String?): HiResponse<T> {
    val response = await()
    logDebug("$action >> ${response.code} ${response.msg}")
    return response
}
