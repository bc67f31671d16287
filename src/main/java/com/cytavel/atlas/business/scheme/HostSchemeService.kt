/*
 * Retrofit declaration of the version check: a request body goes in, and a Call of
 * HiResponse-wrapped VersionCheckResult comes out, which the caller must enqueue or execute.
 */
package com.cytavel.atlas.business.scheme

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.versionupdate.model.api.VersionCheckRequest
import com.cytavel.userbundle.business.versionupdate.model.entity.VersionCheckResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Platform gateway calls of the link and version pages. */
interface HostSchemeService {
    @POST
    fun checkVersion(@Body request: VersionCheckRequest): Call<HiResponse<VersionCheckResult>>
}
