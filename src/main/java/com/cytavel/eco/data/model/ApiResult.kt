/*
 * Converts a HiResponse into one of four result kinds that callers match on: Success with data and
 * message, Error with code, message and data, TokenError with only the code, or Exception wrapping
 * the whole response.
 */
package com.cytavel.eco.data.model

import com.cytavel.networking.http.core.HiResponse

sealed class ApiResult<out R>(var code: Int? = null, var msg: String? = null) {

    companion object {

        fun <Result> result(result: HiResponse<Result>): ApiResult<Result> {
            // The checks run in order, so a response flagged successful always becomes Success,
            // and exception or API failure wins over a token error.
            return when {
                result.isSuccess -> {
                    Success(result.data).apply {
                        this.msg = result.msg
                    }
                }

                result.isException || result.isApiFailed -> Error(result.code, result.msg, result.data)

                result.isTokenError -> TokenError(result.code)

                else -> Exception(result)
            }
        }

        fun invalidParam(): ApiResult<Nothing> {
            return Exception(HiResponse<Nothing>(102, "", null))
        }
    }

    data class Success<out T>(val data: T? = null) : ApiResult<T>()

    class TokenError constructor(code: Int? = 0) : ApiResult<Nothing>(code = code)

    class Error<out T> constructor(code: Int?, msg: String?, val data: T? = null) : ApiResult<T>(code, msg)

    class Exception<out T> constructor(val result: HiResponse<out T>) : ApiResult<T>()
}
