/*
 * Drives an account identity check screen in two modes: verifying a risky login, or retrieving an
 * account by phone. initFromIntent must run first, because it loads the mode, phone, login type
 * and token-invalid flag that every later step reads. checkIdentityVerification validates the
 * input and reads a remote config flag. With face checking off, it gets a token from the server,
 * runs the IdentityVerify SDK, confirms the SDK result with the server and opens the change-mobile
 * screen. With face checking on, it matches the ID card, fetches face-auth info and runs FaceAuth;
 * success then either resumes the login or opens the change-mobile screen.
 */
package com.cytavel.userbundle.business.login.accountexception.identityverification.presenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.facebundle.FaceAuth
import com.cytavel.facebundle.IFaceAuth
import com.cytavel.facebundle.model.AuthSuccessData
import com.cytavel.facebundle.model.FaceAuthConfig
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.identityverify.IdentityVerify
import com.cytavel.identityverify.IdentityVerifyListener
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.await
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.business.account.cancel.AccountCancelActivity
import com.cytavel.userbundle.business.login.accountexception.loginchangemobile.LoginChangeMobileActivity
import com.cytavel.userbundle.business.login.check.LoginCheckImpl
import com.cytavel.userbundle.business.login.datasource.LoginService
import com.cytavel.userbundle.business.login.model.api.CheckIDCardInfoMatchAction
import com.cytavel.userbundle.business.login.model.api.ContinueLoginAction
import com.cytavel.userbundle.business.login.model.api.GetUserFaceAuthInfoAction
import com.cytavel.userbundle.business.login.model.api.UserAuthVerificationAction
import com.cytavel.userbundle.business.login.model.api.UserDesensitizationAction
import com.cytavel.userbundle.business.login.model.api.UserDesensitizationByPhoneAction
import com.cytavel.userbundle.business.login.model.entity.LoginFaceAuthInfo
import com.cytavel.userbundle.business.login.model.entity.UserAuthVerificationInfo
import com.cytavel.userbundle.business.login.stackmanager.LoginStackManager
import com.cytavel.userbundle.net.UserNetClient

import java.util.HashMap

import kotlinx.coroutines.launch

class UserIdentityVerificationPresenterImpl(
    context: Context,
    val view: UserIdentityVerificationPresenter.View
) : AbstractPresenter(context, view), UserIdentityVerificationPresenter {

    // 1: risk login check, 2: account retrieval
    private var verificationType = 1

    /**
     * Phone taken from the intent; in mode 2 it is replaced by the typed number once the ID card
     * matches, and it is later sent as the mobile in continueLogin and the change-mobile extras.
     */
    private var userPhone = ""

    /**
     * Passed unchanged to the change-mobile screen and to onLoginSuccess; it stays 1 when the
     * extra is absent.
     */
    private var loginType = 1

    /**
     * When true, finishing the login stack also routes to "/app/home"; the flag is also forwarded
     * to the change-mobile screen.
     */
    private var fromTokenInvalid = false

    /**
     * Starts false and is overwritten from the config center inside each check's coroutine, so the
     * click tracking at the start of a check and the change-type extra use the value from the
     * previous check, or false before the first one.
     */
    private var faceVerifyEnabled = false

    /**
     * Changed only by setIdCardRequired; it picks the desensitization endpoint and decides whether
     * an empty ID number is rejected.
     */
    private var idCardRequired = true

    /**
     * Lazy, but the init block touches it right away, so the LoginCheckImpl is built during
     * construction with this presenter passed in.
     */
    private val iLoginCheck by lazy { LoginCheckImpl(context, this) }

    override fun getVerificationTypeValue() = verificationType

    init {
        // The finish callback is registered once, so every finish from the login check clears the
        // login stack the same way.
        iLoginCheck.setFinishCallback { finishAndGoHome(context) }
    }

    private fun finishAndGoHome(context: Context) {
        // The login stack is cleared first, and only then is home opened, so the new screen is not
        // closed along with the stack.
        LoginStackManager.getInstance().finishAll()
        if (fromTokenInvalid) {
            HelloRouter.build(context, "/app/home").start()
        }
    }

    private fun startFaceAuth(info: LoginFaceAuthInfo, encryptUid: String) {
        // The server-supplied authInfo configures the SDK, and the listener's result decides the
        // next step.
        FaceAuth.start(FaceAuthConfig(context, info.authInfo), object : IFaceAuth.OnAuthListener {

            override fun onAuthSuccess(data: AuthSuccessData) {
                trackFaceCheckResult(true)
                // Mode 1 resumes the interrupted login with the face order id; any other mode
                // passes that order id, the phone, encryptUid, login type and the token-invalid
                // flag to the change-mobile screen.
                if (verificationType == 1) {
                    continueLogin(info.faceOrderId)
                } else {
                    val params = Bundle()
                    params.putString("key_login_change_mobile_face_auth_order_id", info.faceOrderId)
                    params.putString("key_login_change_mobile_user_phone", userPhone)
                    params.putString("key_login_change_mobile_encrypt_uid", encryptUid)
                    params.putInt("key_login_change_mobile_login_type", loginType)
                    params.putBoolean("isFromTokenInValid", fromTokenInvalid)
                    LoginChangeMobileActivity.startActivity(context, params)
                }
            }

            override fun onAuthFailed(errorCode: String?, errorMessage: String?) {
                trackFaceCheckResult(false)
                // A null or blank SDK message falls back to the generic autonym_failed text.
                view.showMessage(if (errorMessage.isNullOrBlank()) getString(R.string.autonym_failed) else errorMessage)
            }
        })
    }

    private fun startUserAuthVerification(
        info: UserAuthVerificationInfo?,
        phone: String,
        encryptUid: String
    ) {
        // If the info or its token is null, the method returns without starting the SDK or making
        // any view call.
        if (info != null) {
            val authToken = info.verificationAuthToken
            if (authToken != null) {
                IdentityVerify.start(context,
                        info.verificationAuthURL, authToken, phone, object : IdentityVerifyListener {
                    override fun onSuccess(result: String?) {
                        // The SDK's result string is sent back to the server as
                        // verificationAuthToken, together with the same phone and encryptUid, so
                        // the server can confirm the SDK step.
                        coroutine.launch {
                            val api = UserNetClient.create(LoginService::class.java)
                            val request = UserAuthVerificationAction()
                            request.mobile = phone
                            request.verificationAuthToken = result
                            request.encryptUid = encryptUid
                            val response = api.userAuthVerification(request).await(this@UserIdentityVerificationPresenterImpl)
                            view.hideLoading()
                            if (response.isSuccess) {
                                val params = Bundle()
                                // This extra carries the token from the first server response, not
                                // the SDK result string.
                                params.putString("key_login_change_mobile_verification_auth_token", info.verificationAuthToken)
                                if (!faceVerifyEnabled) {
                                    // The change type 1 extra is added only while face checking is
                                    // off; otherwise the key is left out.
                                    params.putInt("key_login_change_mobile_change_type", 1)
                                }
                                // In mode 2 the phone typed on this screen is sent; in any other
                                // mode the phone from the intent is sent.
                                params.putString("key_login_change_mobile_user_phone", if (verificationType == 2) phone else userPhone)
                                params.putString("key_login_change_mobile_encrypt_uid", encryptUid)
                                params.putInt("key_login_change_mobile_login_type", loginType)
                                params.putBoolean("isFromTokenInValid", fromTokenInvalid)
                                LoginChangeMobileActivity.startActivity(context, params)
                            } else {
                                view.showMessage(
                                        if (response.msg.isNullOrBlank()) getString(R.string.autonym_failed) else response.msg)
                            }
                        }
                    }

                    override fun onFail(errorMessage: String?) {
                        // The SDK's own message is ignored, and the generic failure text is shown.
                        view.showMessage(getString(R.string.autonym_failed))
                    }
                })
            }
        }
    }

    override fun initFromIntent(intent: Intent) {
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            // A missing type extra gives 0, which falls to the ID-card-only layout below, just as
            // mode 2 does; with no extras at all, the field keeps its default of 1.
            verificationType = bundle.getInt("key_identity_verification_type", 0)
            userPhone = bundle.getString("key_identity_verification_user_phone", "")
            loginType = bundle.getInt("key_identity_verification_login_type", 1)
            fromTokenInvalid = bundle.getBoolean("isFromTokenInValid", false)
        }
        if (verificationType == 1) {
            view.showNameOnly()
        } else {
            view.showIdCardOnly()
        }
    }

    override fun getAccountList(personalNumber: String) {
        view.showLoading()
        coroutine.launch {
            // With the ID card not required, the by-phone lookup is used; either way
            // personalNumber is the only input.
            val response = if (!idCardRequired) {
                val request = UserDesensitizationByPhoneAction(personalNumber)
                UserNetClient.create(LoginService::class.java).userDesensitizationByPhone(request).await(this@UserIdentityVerificationPresenterImpl)
            } else {
                val request = UserDesensitizationAction(personalNumber)
                UserNetClient.create(LoginService::class.java).userDesensitization(request).await(this@UserIdentityVerificationPresenterImpl)
            }
            view.hideLoading()
            if (response.isSuccess) {
                // The view gets exactly one of the two: data with a null error on success, or null
                // data with the server message on failure.
                view.showAccountList(response.data, null)
            } else {
                view.showAccountList(null, response.msg)
            }
        }
    }

    /**
     * str holds the name in mode 1 and the phone in mode 2, which is why the empty-input message
     * and the length check depend on the mode.
     */
    fun checkIdentityVerification(
        str: String,
        encryptUid: String,
        idCardNum: String,
        nextOnListener: NextOnListener
    ) {
        if (!faceVerifyEnabled) {
            trackRetrievalIdCheckClick()
        }
        if (TextUtils.isEmpty(str)) {
            view.showError(getString(if (verificationType == 1) R.string.user_str_input_hl_name else R.string.user_str_input_hl_phone))
            return
        }
        // Only the length is checked, so in mode 2 a 10-character entry is rejected and any
        // 11-character entry passes.
        if (verificationType == 2 && str.length != 11) {
            view.showError(getString(R.string.msg_phone_invalid))
            return
        }
        // This check runs only while idCardRequired is true; with it off, an empty ID number goes
        // through.
        if (idCardRequired && TextUtils.isEmpty(idCardNum)) {
            view.showError(getString(R.string.person_passport_hint))
            return
        }

        // The next button is disabled before any request, and each failure branch below re-enables
        // it through the same listener.
        nextOnListener.onNextStateChanged(false)
        view.showLoading()
        coroutine.launch {
            // The flag is read on every check and defaults to false, so a missing config entry
            // selects the non-face path.
            faceVerifyEnabled = ConfigCenterManager.requireInstance()
                .getModuleAccessor("Platform")
                .getBoolean("user_retrieve_face_verify_enable", false) ?: false
            if (!faceVerifyEnabled) {
                val api = UserNetClient.create(LoginService::class.java)
                val request = UserAuthVerificationAction()
                request.mobile = str
                request.verificationAuthToken = request.verificationAuthToken
                request.encryptUid = encryptUid
                // This first call only fetches the verification info; its data is handed to
                // startUserAuthVerification, which starts the SDK.
                val response = api.userAuthVerification(request).await(this@UserIdentityVerificationPresenterImpl)
                view.hideLoading()
                if (response.isSuccess) {
                    trackVerificationSuccessExpose(true)
                    startUserAuthVerification(response.data, str, encryptUid)
                } else {
                    trackVerificationSuccessExpose(false)
                    nextOnListener.onNextStateChanged(true)
                }
            } else {
                val request = CheckIDCardInfoMatchAction()
                // Mode 1 sends the real name with scene 1 and the intent's phone; mode 2 sends
                // scene 2 plus encryptUid, or the typed phone when encryptUid is empty.
                if (verificationType == 1) {
                    request.realName = str
                    request.scene = 1
                    request.mobile = userPhone
                } else {
                    if (encryptUid == "") {
                        request.mobile = str
                    } else {
                        request.encryptUid = encryptUid
                    }
                    request.scene = 2
                }
                request.cardId = idCardNum
                request.clientId = ClientIdUtils.getClientId(context)
                val response = UserNetClient.create(LoginService::class.java).checkIDCardInfoMatch(request).await(this@UserIdentityVerificationPresenterImpl)

                if (response.isSuccess) {
                    trackIdCheckResult(true)
                    view.hideLoading()
                    if (verificationType == 2) {
                        // Storing the typed phone here makes the face step and the change-mobile
                        // extras use it in mode 2.
                        userPhone = str
                    }
                    requestFaceAuth(userPhone, encryptUid, idCardNum, nextOnListener)
                } else {
                    trackIdCheckResult(false)
                    nextOnListener.onNextStateChanged(true)
                }
            }
        }
    }

    /**
     * Identifies the user by encryptUid, or by phone when encryptUid is empty, and uses the mode
     * number as a string scene, so mode 2 sends "2".
     */
    private fun requestFaceAuth(phone: String, encryptUid: String, idCardNum: String, nextOnListener: NextOnListener) {
        coroutine.launch {
            val request = GetUserFaceAuthInfoAction()
            if (encryptUid == "") {
                request.mobile = phone
            } else {
                request.encryptUid = encryptUid
            }
            request.cardId = idCardNum
            request.scene = verificationType.toString()
            request.clientId = ClientIdUtils.getClientId(context)

            val response = UserNetClient.create(LoginService::class.java).getUserFaceAuthInfo(request).await(this@UserIdentityVerificationPresenterImpl)
            if (response.isSuccess) {
                view.hideLoading()
                val data = response.data
                // The returned data supplies both the SDK's authInfo and the faceOrderId used
                // after success.
                startFaceAuth(data, encryptUid)
            } else {
                nextOnListener.onNextStateChanged(true)
            }
        }
    }

    fun openAccountCancel() {
        AccountCancelActivity.start(context)
    }

    /**
     * Reached only from a face-auth success in mode 1; it sends the face order id and the intent
     * phone, plus the current ad code, city code, coordinates and client id.
     */
    private fun continueLogin(faceOrderId: String?) {
        view.showLoading()
        coroutine.launch {
            val request = ContinueLoginAction()
            request.faceOrderId = faceOrderId
            request.mobile = userPhone
            request.adCode = LocationManager.getInstance().getAdCode()
            request.cityCode = LocationManager.getInstance().getCityCode()
            // The coordinates are sent as strings, read from two separate getCurrentLatLng calls.
            request.latitude = LocationManager.getInstance().getCurrentLatLng().latitude.toString()
            request.longitude = LocationManager.getInstance().getCurrentLatLng().longitude.toString()
            request.clientId = ClientIdUtils.getClientId(context)
            val response = UserNetClient.create(LoginService::class.java).continueLogin(request).await(this@UserIdentityVerificationPresenterImpl)
            if (response.isSuccess) {
                view.hideLoading()
                val loginInfo = response.data
                // The login result and the intent's login type go to the login check, the same
                // object whose finish callback was set in init.
                iLoginCheck.onLoginSuccess(loginType, loginInfo)
            }
        }
    }

    private fun trackRetrievalIdCheckClick() {
        // Sent before the input is validated, so rejected inputs are tracked too.
        val clickEvent = ClickButtonEvent("", "user_loginchange", "usr_accountretrieval_Idcheck")
        HiUBT.getInstance().track(clickEvent)
    }

    private fun trackIdCheckResult(success: Boolean) {
        // The event name depends only on the mode: mode 1 uses the risk-login id, and every other
        // value uses the account-retrieval id.
        if (verificationType == 1) {
            UbtUtil.addClickBtn("", "user_login_risklogin_idcheck", "", HashMap<String, String>().apply {
                put("result", if (success) "" else "")
            })
        } else {
            UbtUtil.addClickBtn("", "user_accountretrieval_idcheck", "", HashMap<String, String>().apply {
                put("result", if (success) "" else "")
            })
        }
    }

    private fun trackFaceCheckResult(success: Boolean) {
        // Same split as the ID-check tracking, applied to the face result.
        if (verificationType == 1) {
            UbtUtil.addClickBtn("", "user_login_risklogin_facecheck", "", HashMap<String, String>().apply {
                put("result", if (success) "" else "")
            })
        } else {
            UbtUtil.addClickBtn("", "user_accountretrieval_facecheck", "", HashMap<String, String>().apply {
                put("result", if (success) "" else "")
            })
        }
    }

    private fun trackVerificationSuccessExpose(success: Boolean) {
        // Sent once each time the non-face verification request returns, on both its success and
        // failure branches.
        val expose = if (success) ExposeEvent("", "user_loginchange",
                "usr_accountrefund_verification_success", "usr_accountrefund_verification_success", 1)
        else ExposeEvent("", "user_loginchange",
                "usr_accountrefund_verification_success", "usr_accountrefund_verification_success", 1)
        HiUBT.getInstance().track(expose)
    }

    override fun setIdCardRequired(required: Boolean) {
        // The view is switched first, and the new flag then governs later account lookups and
        // checks.
        view.updateSearchMode(required)
        idCardRequired = required
    }

    /**
     * Lets the screen toggle its next button: false when a request starts, true when a step fails.
     */
    interface NextOnListener {

        fun onNextStateChanged(enable: Boolean)
    }
}
