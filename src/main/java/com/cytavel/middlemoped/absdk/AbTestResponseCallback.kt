/*
 * Adapts a Retrofit callback for A/B result responses to an OnResult listener: a successful HTTP
 * status passes the body's data on, while a failure, an error status or an empty body passes null.
 */
package com.cytavel.middlemoped.absdk

import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AbTestResponseCallback(private val callback: OnResult?) : Callback<HiResponse<AbResult>> {
    override fun onFailure(call: Call<HiResponse<AbResult>>, t: Throwable) {
        callback?.onResult(null)
    }

    override fun onResponse(
        call: Call<HiResponse<AbResult>>,
        response: Response<HiResponse<AbResult>>
    ) {
        if (callback == null) return

        var result: AbResult? = null
        if (response.isSuccessful) {
            result = response.body()?.data
        }
        callback.onResult(result)
    }
}
