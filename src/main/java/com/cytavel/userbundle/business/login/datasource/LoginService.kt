/*
 * Declares the login module's server calls for Retrofit: each method posts one action or request
 * object as the body and gets back a HiResponse wrapper of the typed result. Most return a Call to
 * be executed or enqueued; sendCaptcha alone returns an RxJava Observable. The results fall into
 * LoginInfo for the calls that sign in or rebind, captcha info for code and captcha sends, masked
 * account lists for recovery lookups, and untyped Any for the rest.
 */
package com.cytavel.userbundle.business.login.datasource

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.changemobile.model.api.UserConfigApolloAction
import com.cytavel.userbundle.business.login.accountexception.loginProblems.model.ProblemInfo
import com.cytavel.userbundle.business.login.model.api.AuthAction
import com.cytavel.userbundle.business.login.model.api.CaptchaAction
import com.cytavel.userbundle.business.login.model.api.ImageCaptchaAction
import com.cytavel.userbundle.business.login.model.api.LoginAction
import com.cytavel.userbundle.business.login.model.api.LoginAuthAction
import com.cytavel.userbundle.business.login.model.api.QuickLoginRequest
import com.cytavel.userbundle.business.login.model.api.SendCodeAction
import com.cytavel.userbundle.business.login.model.api.VoiceVerificationCodeAction
import com.cytavel.userbundle.business.login.model.entity.AuthInfo
import com.cytavel.userbundle.business.login.model.entity.CaptchaInfo
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import com.cytavel.userbundle.business.login.accountexception.retrieveaccount.model.AccountDesensitizationInfo
import com.cytavel.userbundle.business.login.model.api.CheckIDCardInfoMatchAction
import com.cytavel.userbundle.business.login.model.api.ContinueLoginAction
import com.cytavel.userbundle.business.login.model.api.GetUserFaceAuthInfoAction
import com.cytavel.userbundle.business.login.model.api.RebindMobileAction
import com.cytavel.userbundle.business.login.model.api.UserAuthVerificationAction
import com.cytavel.userbundle.business.login.model.api.UserDesensitizationAction
import com.cytavel.userbundle.business.login.model.api.UserDesensitizationByPhoneAction
import com.cytavel.userbundle.business.login.model.entity.LoginFaceAuthInfo
import com.cytavel.userbundle.business.login.model.entity.UserAuthVerificationInfo
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Signing in: codes, captchas, the login itself and its configuration. */
interface LoginService {

    /**
     * LoginInfo here is the same record LoginCheckImpl needs a token in before it stores anything.
     */
    @POST
    fun login(@Body action: LoginAction): Call<HiResponse<LoginInfo>>

    /**
     * Like login, the calls quickLogin, rebuildAccount, aliLoginAuth, rebindMobile and
     * continueLogin all answer with LoginInfo, so any of them can feed the same sign-in
     * completion.
     */
    @POST
    fun quickLogin(@Body request: QuickLoginRequest): Call<HiResponse<LoginInfo>>

    @POST
    fun rebuildAccount(@Body action: com.cytavel.userbundle.business.login.model.api.RebuildAccountAction): Call<HiResponse<LoginInfo>>

    @POST
    fun getAuthInfo(@Body action: AuthAction): Call<HiResponse<AuthInfo>>

    @POST
    fun getAliAuthInfo(@Body action: AuthAction): Call<HiResponse<AuthInfo>>

    @POST
    fun aliLoginAuth(@Body action: LoginAuthAction): Call<HiResponse<LoginInfo>>

    /**
     * The only Rx method: its request starts on subscription, while the Call methods start on
     * execute or enqueue.
     */
    @POST
    fun sendCaptcha(@Body action: CaptchaAction): Observable<HiResponse<CaptchaInfo>>

    @POST
    fun getCaptcha(@Body action: CaptchaAction): Call<HiResponse<CaptchaInfo>>

    @POST
    fun sendCode(@Body action: SendCodeAction): Call<HiResponse<CaptchaInfo>>

    @POST
    fun getImageCaptcha(@Body action: ImageCaptchaAction): Call<HiResponse<CaptchaInfo>>

    @POST
    fun sendVoiceVerificationCode(@Body action: VoiceVerificationCodeAction): Call<HiResponse<Any>>

    /**
     * Same body type and untyped result as sendVoiceVerificationCode.
     */
    @POST
    fun voiceCode(@Body action: VoiceVerificationCodeAction): Call<HiResponse<Any>>

    /**
     * Typed as a list of ProblemInfo, the trouble-signing-in entries.
     */
    @POST
    fun getUserConfig(@Body action: UserConfigApolloAction): Call<HiResponse<List<ProblemInfo>>>

    /**
     * Answers with LoginInfo, so a rebind ends signed in, as the last recovery step expects.
     */
    @POST
    fun rebindMobile(@Body action: RebindMobileAction): Call<HiResponse<LoginInfo>>

    @POST
    fun userAuthVerification(@Body action: UserAuthVerificationAction): Call<HiResponse<UserAuthVerificationInfo>>

    /**
     * Account lookups for recovery, by ID card here and by phone in the next call; both return
     * lists of masked AccountDesensitizationInfo.
     */
    @POST
    fun userDesensitization(@Body action: UserDesensitizationAction): Call<HiResponse<List<AccountDesensitizationInfo>>>

    @POST
    fun userDesensitizationByPhone(@Body action: UserDesensitizationByPhoneAction): Call<HiResponse<List<AccountDesensitizationInfo>>>

    @POST
    fun checkIDCardInfoMatch(@Body action: CheckIDCardInfoMatchAction): Call<HiResponse<Any>>

    @POST
    fun getUserFaceAuthInfo(@Body action: GetUserFaceAuthInfoAction): Call<HiResponse<LoginFaceAuthInfo>>

    @POST
    fun continueLogin(@Body action: ContinueLoginAction): Call<HiResponse<LoginInfo>>
}
