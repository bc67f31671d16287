package com.cytavel.networking.http.core

import com.cytavel.networking.http.core.callback.ApiCallback
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Suspends until the call is answered. A call that gets no answer comes back as an exception
 * response instead of throwing. With a live [callback], a token error goes to
 * notLoginOrTokenInvalidError when [checkLogin], any other failure to onFailed when
 * [handleResult]; a cancelled call tells it onCanceled.
 */
suspend fun <T> Call<HiResponse<T>>.awaitWithCallback(
    callback: ApiCallback?,
    checkLogin: Boolean = true,
    handleResult: Boolean = false
): HiResponse<T> {
    val response = try {
        answer()
    } catch (e: CancellationException) {
        if (callback?.isDestroy == false) callback.onCanceled()
        throw e
    }
    if (callback != null && !callback.isDestroy) {
        if (response.isTokenError) {
            if (checkLogin) callback.notLoginOrTokenInvalidError()
        } else if (!response.isSuccess && handleResult) {
            callback.onFailed(response.code, response.msg)
        }
    }
    return response
}

/** Awaits the answer; every failure goes to the [callback] unless [rawResponse]. */
suspend fun <T> Call<HiResponse<T>>.await(callback: ApiCallback? = null, rawResponse: Boolean = false): HiResponse<T> =
    awaitWithCallback(callback, !rawResponse, !rawResponse)

suspend fun <T> Call<HiResponse<T>>.awaitResponse(callback: ApiCallback? = null): HiResponse<T> = await(callback)

suspend fun <T> Call<HiResponse<T>>.execute(callback: ApiCallback?): HiResponse<T> = await(callback)

suspend fun <T> Call<HiResponse<T>>.enqueue2(callback: ApiCallback? = null): HiResponse<T> = await(callback)

suspend fun <T> Call<HiResponse<T>>.suspend(callback: ApiCallback? = null): HiResponse<T> = await(callback)

suspend fun <T> Call<HiResponse<T>>.awaitHiResponse(): HiResponse<T> = await()

suspend fun <T> Call<HiResponse<T>>.parseWhithError(): HiResponse<T> = await()

/** With [needIgnoreErrorCode] an answered call counts as a success whatever its code. */
suspend fun <T> Call<HiResponse<T>>.awaitWithOptions(needIgnoreErrorCode: Boolean = false): HiResponse<T> =
    await().apply { if (needIgnoreErrorCode && !isException) code = HiResponse.CODE_SUCCESS }

/** With [successOnly] a failed answer comes back without its data. */
suspend fun <T> Call<HiResponse<T>>.kotlinAsync(successOnly: Boolean = false): HiResponse<T> =
    await().apply { if (successOnly && !isSuccess) data = null }

suspend fun <T> Call<HiResponse<T>>.awaitResult(): HiResult<T> =
    await().let { HiResult(it.isSuccess, it.data, it.msg) }

/** Awaits a call whose body type [R] is a [HiResponse]. */
@Suppress("UNCHECKED_CAST")
suspend fun <R> await(call: Call<R>, callback: ApiCallback? = null): R =
    (call as Call<HiResponse<Any?>>).await(callback) as R

class HiResult<T>(val isSuccess: Boolean, val expectData: T?, val message: String?)

object KotlinExtensions {
    suspend fun <R> await(call: Call<R>, callback: ApiCallback? = null): R =
        com.cytavel.networking.http.core.await(call, callback)
}

private suspend fun <T> Call<HiResponse<T>>.answer(): HiResponse<T> = try {
    val response = suspendCancellableCoroutine<Response<HiResponse<T>>> { continuation ->
        continuation.invokeOnCancellation { cancel() }
        enqueue(object : Callback<HiResponse<T>> {
            override fun onResponse(call: Call<HiResponse<T>>, response: Response<HiResponse<T>>) =
                continuation.resume(response)

            override fun onFailure(call: Call<HiResponse<T>>, t: Throwable) = continuation.resumeWithException(t)
        })
    }
    response.body() ?: HiResponse.failure(HttpException(response))
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    HiResponse.failure(e)
}
