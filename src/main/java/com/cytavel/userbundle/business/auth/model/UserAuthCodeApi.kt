package com.cytavel.userbundle.business.auth.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The user's auth code for a partner ([secretId], [accessLevel]); [authorize] = the user has just allowed it. */
@ActionValue("user.account.authCode")
class UserAuthCodeRequest(var secretId: String?, var accessLevel: String?, var authorize: Boolean) : BaseApiModel()

/** [needAuth]: the user has not allowed this partner yet; else [authCode]. */
class UserAuthCode(var needAuth: Boolean = false, var authCode: String? = null)

interface UserAuthService {
    @POST
    fun getAuthCode(@Body request: UserAuthCodeRequest): Call<HiResponse<UserAuthCode>>
}
