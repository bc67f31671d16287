package com.cytavel.userbundle.business.account.identityverify

import android.content.Context
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import com.cytavel.userbundle.environment.UserH5Helper
import com.cytavel.userbundle.net.UserAuthClient
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * A second identity check the server asks for (code 6005): the check page at the given url is opened
 * with its token; when the page reports back ([onVerifyResult]) the waiting step goes on with the
 * verify token it got, or fails. The verify token is then traded for the sign-in ([verifyToken]).
 */
object UserEntityVerifyInterceptor {

    private var onSuccess: ((String) -> Unit)? = null
    private var onFail: (() -> Unit)? = null

    @JvmStatic
    fun verify(context: Context, authUrl: String?, authToken: String?, mobile: String?, onSuccess: (String) -> Unit, onFail: () -> Unit) {
        if (authUrl.isNullOrEmpty() || authToken.isNullOrEmpty()) {
            onFail()
            return
        }
        this.onSuccess = onSuccess
        this.onFail = onFail
        WebStarter.from(context).setUrl(UserH5Helper.appendUrlParams(authUrl, "authToken", authToken, "mobile", mobile ?: "")).start()
    }

    @JvmStatic
    fun startVerify(context: Context, authUrl: String?, authToken: String?, mobile: String?, onSuccess: (String) -> Unit, onFail: () -> Unit) =
        verify(context, authUrl, authToken, mobile, onSuccess, onFail)

    @JvmStatic
    fun intercept(context: Context, authUrl: String?, authToken: String?, mobile: String?, onSuccess: (String) -> Unit, onFail: () -> Unit) =
        verify(context, authUrl, authToken, mobile, onSuccess, onFail)

    /** The check page's answer: its verify token, or null/empty when the check failed or was left. */
    @JvmStatic
    fun onVerifyResult(verifyToken: String?) {
        val success = onSuccess
        val fail = onFail
        onSuccess = null
        onFail = null
        if (!verifyToken.isNullOrEmpty()) success?.invoke(verifyToken) else fail?.invoke()
    }

    /** Signs in with the token of a passed identity check. */
    suspend fun verifyToken(verifyToken: String): HiResponse<LoginInfo> =
        UserAuthClient.create(EntityVerifyService::class.java).verifyLogin(EntityVerifyLoginAction(verifyToken)).await()

    suspend fun verifyLogin(verifyToken: String): HiResponse<LoginInfo> = verifyToken(verifyToken)

    suspend fun entityVerifyLogin(verifyToken: String): HiResponse<LoginInfo> = verifyToken(verifyToken)

    @ActionValue("user.account.entityVerifyLogin")
    class EntityVerifyLoginAction(var verifyToken: String?) : BaseApiModel()

    interface EntityVerifyService {
        @POST
        fun verifyLogin(@Body action: EntityVerifyLoginAction): Call<HiResponse<LoginInfo>>
    }
}
