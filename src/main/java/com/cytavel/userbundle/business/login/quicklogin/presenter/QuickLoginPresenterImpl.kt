/*
 * Runs the one-tap login screen. A protocol checkbox gates the login: if it is unchecked, a
 * confirm dialog appears first. The presenter then starts the carrier auth through a
 * QuickLoginPlatform, sends the token it returns to LoginService, and routes the server reply to
 * one of several outcomes: success bookkeeping, the account-exception dialog, identity
 * verification, the SMS or voice code pages, or a generic error that switches the login strategy.
 * All branches share protocolChecked, the nullable view, loginCallback, fromTokenInvalid and one
 * loading dialog; every path that shows that dialog has a matching hideLoading.
 * attachLoginCallback and readBundleArgs take effect only if they run before a login outcome
 * arrives.
 */
package com.cytavel.userbundle.business.login.quicklogin.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.cytavel.advertbundle.ubt.AttributionEventHelper
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mobtechauth.utils.MobTechAuthUtil
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.router.HelloRouter
import com.cytavel.swipecaptchaimpl.HelloSwipeCaptcha
import com.cytavel.swipecaptchaimpl.listener.OnSwipeCaptchaListener
import com.cytavel.thirdpartyauth.HelloThirdPartyAuth
import com.cytavel.thirdpartyauth.listener.AuthListener
import com.cytavel.thirdpartyauth.module.quicklogin.QuickLoginPlatform
import com.cytavel.ui.app.dialog.HMUILoadingDialog
import com.cytavel.userbundle.business.account.identityverify.UserEntityVerifyInterceptor
import com.cytavel.userbundle.business.changemobile.model.api.UserConfigApolloAction
import com.cytavel.userbundle.business.login.LoginActivity
import com.cytavel.userbundle.business.login.VerificationCodeActivity
import com.cytavel.userbundle.business.login.accountexception.dialog.AccountExceptionDialogFragment
import com.cytavel.userbundle.business.login.accountexception.dialog.AccountExceptionDialogManager
import com.cytavel.userbundle.business.login.accountexception.loginProblems.model.ProblemInfo
import com.cytavel.userbundle.business.login.check.LoginCheckImpl
import com.cytavel.userbundle.business.login.datasource.LoginService
import com.cytavel.userbundle.business.login.listener.ICreateNewAccountLoginCallback
import com.cytavel.userbundle.business.login.listener.ILoginCallback
import com.cytavel.userbundle.business.login.model.api.CaptchaAction
import com.cytavel.userbundle.business.login.model.api.QuickLoginRequest
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import com.cytavel.userbundle.business.login.model.entity.LoginStrategy
import com.cytavel.userbundle.business.login.utils.ProtocolStatusDialogUtils
import com.cytavel.userbundle.business.login.view.CantCancelLoadingDialogHelper
import com.cytavel.userbundle.business.login.voicecode.VoiceCodeActivity
import com.cytavel.userbundle.net.UserAuthClient
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.utils.ApplicationInstance
import com.cytavel.userbundle.utils.UserUtils
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Holds the view nullable and talks to it only through safe calls. The context must be a
 * BaseActivity, because the init block casts it to one; attachLoginCallback later expects an
 * ILoginCallback.
 */
class QuickLoginPresenterImpl(context: Context, view: QuickLoginPresenter.View?) :
    AbstractPresenter(
        context,
        view
    ), QuickLoginPresenter {

    /**
     * releaseView sets this to null, so results that come back after release update nothing on
     * screen.
     */
    var view: QuickLoginPresenter.View? = view

    /**
     * The init block touches this first, so it is built as soon as the presenter is. It receives
     * this presenter together with the context.
     */
    private val iLoginCheck: LoginCheckImpl by lazy {
        LoginCheckImpl(context, this)
    }

    /**
     * Built on first access, which happens inside showSwipeCaptcha.
     */
    private val helloSwipeCaptcha: HelloSwipeCaptcha by lazy { HelloSwipeCaptcha(context) }

    /**
     * Built lazily and passed to the manager in init, which then owns showing it.
     */
    private val accountExceptionDialogFragment: AccountExceptionDialogFragment by lazy { AccountExceptionDialogFragment() }
    private var accountExceptionDialogManager: AccountExceptionDialogManager? = null

    /**
     * One shared dialog: startPlatformAuth shows it, and every failure, finish and
     * auth-unavailable path hides it again.
     */
    private val loadingCantCancelDialog: HMUILoadingDialog by lazy {
        HMUILoadingDialog(context)
    }

    /**
     * Stays null until attachLoginCallback runs. Until then, strategy switches and closeLogin are
     * silently skipped.
     */
    private var loginCallback: ILoginCallback? = null

    /**
     * Starts false, so the first one-click or onAliLoginClick goes through a confirm dialog.
     */
    private var protocolChecked = false

    /**
     * Read from the bundle. When true, finishing a login also routes to /app/home before the view
     * closes.
     */
    private var fromTokenInvalid = false

    /**
     * Runs as LoginCheckImpl's finish callback. It disables the button and hides the loading
     * dialog before the view finishes, so nothing stays on top of a closing screen.
     */
    private fun onQuickLoginFinished(context: Context) {
        view?.setLoginButtonEnabled(false)
        CantCancelLoadingDialogHelper.hideLoading(context, loadingCantCancelDialog)

        if (fromTokenInvalid) {
            HelloRouter.build(context, "/app/home").start()
        }

        view?.finish()
    }

    /**
     * The BaseActivity cast throws if the context is not one. Creating an account from the
     * exception dialog goes through the same handleLoginSuccess as a normal login, so all success
     * events fire for both.
     */
    init {
        iLoginCheck.setFinishCallback { onQuickLoginFinished(context) }
        accountExceptionDialogManager = AccountExceptionDialogManager(
            accountExceptionDialogFragment, context as BaseActivity, coroutine, 3
        )
        accountExceptionDialogManager?.setCallback(object :
            ICreateNewAccountLoginCallback {
            override fun onCreateAccountSuccess(loginInfo: LoginInfo) {
                handleLoginSuccess(loginInfo)
            }

            override fun onCreateAccountFailed(code: Int, errMsg: String) {
                view?.showMessage(errMsg)
            }
        })

    }

    /**
     * Used to drop captcha callbacks that arrive after the activity is destroyed or finishing.
     */
    private fun isActivityGone(activity: Activity): Boolean {
        return activity.isDestroyed || activity.isFinishing
    }

    /**
     * First records a successful token exchange, then passes the info to LoginCheckImpl with 3;
     * the same value appears as loginType "3" in the custom event below. Register attribution and
     * the signup event fire only when the server marks the login as the user's first.
     */
    private fun handleLoginSuccess(loginInfo: LoginInfo) {
        trackExchangeTokenResult(null,null,"true")
        iLoginCheck.onLoginSuccess(3, loginInfo)

        if (loginInfo.isUserFirstLogin) {
            AttributionEventHelper.addAttributionEvent(
                "market_register",
                mapOf("guid" to loginInfo.guid.orEmpty())
            )

            // 首次登录记为注册
            UbtUtil.addPlatformCustomEvent("signup", null)

            // A null guid becomes an empty string, so the register type is always written on a
            // first login.
            UserUtils.setRegisterType(context, EmptyUtils.emptyIfNull(loginInfo.guid), "__register")
        }

        UbtUtil.addPlatformClickBtn(
            "APP_一键登录页",
            "APP_登录_一键登录成功", null
        )
        val customParams = HashMap<String, String>()
        customParams["loginType"] = "3"
        UbtUtil.addPlatformCustomEvent("user.login.success", customParams)

        val event = ClickButtonEvent("usr","user_login","usr_onelogin")
        HiUBT.getInstance().track(event)
    }

    /**
     * Records the failed exchange, then branches on the server code. 6001 opens the
     * account-exception dialog. 6005 starts identity verification with the server's authUrl and
     * authToken. 7000 routes to a code page and shows msg if there is one. 99 does nothing. Any
     * other code shows the generic error. Whatever the branch, the loading dialog is hidden at the
     * end.
     */
    private fun handleLoginFailure(loginInfo: LoginInfo?, code: Int, msg:String?,mobile:String?,authToken:String,operatorType:String){
        trackExchangeTokenResult(code.toString(),msg,"false")
        when(code){
            6001 -> accountExceptionDialogManager?.showDialog(loginInfo?.mobile.orEmpty(),loginInfo?.verifyCode.orEmpty())
            // authToken here is the raw SDK result string, kept so verification can retry the same
            // exchange.
            6005 ->verifyQuickLogin(loginInfo?.authUrl,loginInfo?.authToken,mobile,authToken,operatorType)
            7000 -> {
                Logger.info("Login fail , code:$code,mobile:${loginInfo?.mobile},verifyType:${loginInfo?.verifyType}")
                // Routing runs before the message, so a page change is not held back by the
                // message.
                routeByVerifyType(loginInfo)
                // 有错误信息时弹框提示
                if (!msg.isNullOrEmpty()) {
                    onFailed(code, msg)
                }
            }
            99 -> {
            }
            else -> {
                showQuickLoginError(code.toString(),msg)
            }
        }
        CantCancelLoadingDialogHelper.hideLoading(context, loadingCantCancelDialog)
    }

    /**
     * Runs in the presenter's coroutine and builds the exchange request. For CMCC the SDK result
     * is the token itself and cardNumType is "1". Any other platform's result is parsed as JSON:
     * optString fills a missing key with an empty string, and text that is not valid JSON throws.
     * For example, {"token":"t","opToken":"o"} sets userToken to t and opToken to o, leaves
     * processId and authCode empty, and sets cardNumType to "6".
     */
    private fun requestQuickLogin(phoneNum: String?, result: String, platformType: String, operatorType: String?) {
        coroutine.launch{
            trackExchangeToken()
            val service = UserNetClient.create(LoginService::class.java)
            val request = QuickLoginRequest()
            var cardNumType: String
            if (platformType == "CMCC"){
                request.userToken = result
                cardNumType = "1"
            }else{
                val json = JSONObject(result)
                request.processId = json.optString("processId")
                request.userToken = json.optString("token")
                request.authCode = json.optString("authCode")
                request.opToken = json.optString("opToken")
                cardNumType = "6"
            }
            request.cardNumType = cardNumType
            // A null or unrecognized operatorType leaves mobileType at the request's default.
            operatorType?.let {
                when (operatorType) {
                    "CM" -> {//移动
                        request.mobileType = 0;
                    }
                    "CU" -> {//联通
                        request.mobileType = 1;
                    }
                    "CT" -> {//电信
                        request.mobileType = 2;
                    }
                }
            }

            // Location fields come from whatever LocationManager holds at this moment; nothing
            // waits for a fresh fix.
            request.adCode = LocationManager.getInstance().adCode
            request.cityCode = LocationManager.getInstance().cityCode
            request.latitude = LocationManager.getInstance().currentLatLng.latitude.toString()
            request.longitude = LocationManager.getInstance().currentLatLng.longitude.toString()
            request.clientId = ClientIdUtils.getClientId(context)

            val call = service.quickLogin(request)
            // Suspends until the call completes. The three branches below split on success, API
            // failure, and any other failure such as a transport error.
            val resp = call.await()

            if (resp.isSuccess) {
                // A successful response is cast to LoginInfo; if data is missing or has another
                // type, the cast throws.
                val loginInfo = resp.data as LoginInfo
                handleLoginSuccess(loginInfo)
            } else if (resp.isApiFailed){
                handleLoginFailure(
                    resp.data as LoginInfo?,
                    resp.code,
                    resp.msg,phoneNum,result,platformType)
            } else {
                // Non-API failures have no LoginInfo, so this branch hides the loading dialog
                // itself and skips the routing in handleLoginFailure.
                CantCancelLoadingDialogHelper.hideLoading(context, loadingCantCancelDialog)
                showQuickLoginError(resp.code.toString(), resp.msg)
            }
        }
    }

    /**
     * Does not start verification if url or authToken is null or empty, and shows the quick-login
     * failure text instead. On success, the verifier's token goes to newEntityVerifyQuickLogin,
     * which can bring the login back into handleLoginFailure.
     */
    private fun verifyQuickLogin(url: String?,
                                 authToken:String?,
                                 phoneNum: String?,
                                 result: String,
                                 type: String) {
        if (url.isNullOrEmpty() || authToken.isNullOrEmpty()) {
            showQuickLoginError("",getString(R.string.login_quick_login_fail))
            return
        }
        UserEntityVerifyInterceptor.startVerify(context,url,authToken,phoneNum,{ token ->
            newEntityVerifyQuickLogin(token,phoneNum,result,type)
        },{
            view?.showMessage(getString(R.string.user_string_account_verify_fail))
        })
    }

    override fun onBackToLogin() {
        loginCallback?.switchLoginStrategy(LoginStrategy.QUICK)
    }

    /**
     * The non-null cast throws if the context is null or does not implement ILoginCallback.
     */
    override fun attachLoginCallback(context: Context?) {
        loginCallback = context as ILoginCallback
    }

    override fun readBundleArgs(bundle: Bundle) {
        // Bundle.getBoolean returns false when the key is absent.
        fromTokenInvalid = bundle.getBoolean("isFromTokenInValid")
    }

    override fun showProtocolStatus(platformType: String) {
        ProtocolStatusDialogUtils.openProtocolPage(context,platformType)
    }

    /**
     * Tracks the tap twice, under two different event names, before the protocol gate. id is used
     * only to build the protocol text of the confirm dialog.
     */
    override fun onOneClickLogin(mobile: String?, id: String?) {
        val event = ClickButtonEvent("usr","user_login","usr_click_onelogin")
        HiUBT.getInstance().track(event)

        trackOneClickLogin(mobile)

        // 启动登录
        checkQuickLoginProtocolStatus(mobile,id)
    }

    override fun getProtocolText(platformType: String): String {
        return ProtocolStatusDialogUtils.getQuickLoginAgreementText(context, platformType);
    }

    override fun onDismiss() {
        loginCallback?.closeLogin()
    }

    override fun onSwitchNumber() {
        trackSwitchNumbers()
        loginCallback?.switchLoginStrategy(LoginStrategy.QUICK)
    }

    override fun releaseView() {
        view = null
    }

    override fun openProtocolDetail() {
        ProtocolStatusDialogUtils.openLoginProtocolLink(context)
    }

    /**
     * The icon is picked from the old state before the flip. For example, when protocolChecked is
     * false the check icon is shown and the flag becomes true.
     */
    override fun toggleProtocol() {
        // 切换协议勾选状态
        view?.setProtocolCheckIcon(if (protocolChecked) R.drawable.user_icon_protocol_uncheck_new else R.drawable.user_icon_protocol_check_new)
        protocolChecked = !protocolChecked
    }

    override fun onAliLoginClick() {
        checkAliLoginProtocolStatus()
    }

    /**
     * Shows loading, then fetches the config under login.encounter.problems. A successful response
     * with data is shown as a mutable copy; a failed response reports its code and message. Any
     * exception thrown by the request is reported as code -1 with the network error text.
     */
    override fun onLoginProblems() {
        UbtUtil.addClickBtn("user_loginchange", "usr_login_problem", "usr")
        val event = ClickButtonEvent("usr","user_login","usr_problem")
        HiUBT.getInstance().track(event)
        var problems: List<ProblemInfo> = ArrayList()
        view?.showLoading()
        coroutine.launch {
            val action = UserConfigApolloAction()
            action.configKey = "login.encounter.problems"
            try {
                val service = UserNetClient.create(LoginService::class.java)
                val call = service.getUserConfig(action)
                val resp = call.await()
                view?.hideLoading()
                if (resp.isSuccess && resp.data != null) {
                    try {
                        problems =  resp.data
                        view?.showLoginProblems(problems.toMutableList())
                    }catch (error:Exception){
                        error.printStackTrace()
                    }
                }else{
                    // Fills in a default message when the server sent none, so onFailed always
                    // gets text.
                    resp.msg = resp.msg ?: "获取数据失败"
                    onFailed(resp.code, resp.msg)
                }

            } catch (e: Exception) {
                onFailed(-1,context.resources.getString(R.string.network_error))
            }
        }
    }

    /**
     * Builds the confirm dialog once and caches it. Later calls reuse it, so its confirm action
     * keeps the phoneNum captured on the first call. Confirming both checks the box and starts
     * auth, so later taps skip the dialog.
     */
    private fun checkQuickLoginProtocolStatus(phoneNum: String?,id: String?) {
        if (!protocolChecked) {
            // 如果没勾选，则弹框提示
            if (quickLoginProtocolDialog == null && context != null) {
                val protocolText = ProtocolStatusDialogUtils.getQuickLoginProtocolText(
                    context, id
                )
                val contentView = ProtocolStatusDialogUtils.createContentView(
                    context,
                    protocolText
                )
                quickLoginProtocolDialog = ProtocolStatusDialogUtils.createProtocolDialog(
                    context, contentView, {
                        toggleProtocol()
                        startPlatformAuth(phoneNum)
                    }
                )
            }
            // Shows only when not already showing, so repeated taps don't stack dialogs.
            quickLoginProtocolDialog?.let {
                if (!it.isShowing) {
                    quickLoginProtocolDialog!!.show()
                }
            }
        } else {
            // 如果已经勾选，则直接启动一键登录
            startPlatformAuth(phoneNum)
        }

    }

    /**
     * Shows the loading dialog before asking the SDK. The SDK type selects the auth platform, and
     * the separate SIM operator is passed on as operatorType to the exchange request. If the SDK
     * type is null or no platform is registered for it, quickLoginPlatform stays null, and
     * onAuthUnavailable hides the loading dialog and switches the strategy.
     */
    private fun startPlatformAuth(mobile: String?) {
        UbtUtil.addPlatformClickBtn(
            "APP_一键登录页",
            "APP_登录_一键登录", null
        )
        CantCancelLoadingDialogHelper.showLoading(
            context, loadingCantCancelDialog, getString(
                R.string.login_wait_info
            )
        )

        val operatorType = MobTechAuthUtil.getQuickLoginPlatformSdkType(context)
        val simOperator = MobTechAuthUtil.getPlatformType(context)
        val quickLoginPlatform = operatorType?.let {
            (HelloThirdPartyAuth.getTargetPlatform(operatorType) as QuickLoginPlatform?)?.also { platform ->
                platform.startAuth(context,object : AuthListener<String> {
                    // Continues to the exchange only for a non-null result; a null result triggers
                    // nothing further here.
                    override fun onSuccess(result: String?) {
                        result?.let {
                            trackLoginResult(null,null,"true","一键登录")
                            requestQuickLogin(mobile, it,operatorType,simOperator)
                        }
                    }

                    override fun onFailed(code: String, errMsg: String) {
                        trackLoginResult(code,errMsg,"false","一键登录")
                        CantCancelLoadingDialogHelper.hideLoading(
                            context, loadingCantCancelDialog
                        )
                        showQuickLoginError(code,errMsg)
                    }

                })
            }
        }
        if (quickLoginPlatform == null) {
            onAuthUnavailable()
        }
    }

    /**
     * Sends one expose event per auth attempt. The failure code and reason are added only when
     * present, so a success event carries just the result, systemcode, clientId and loginType.
     */
    private fun trackLoginResult(code:String?, msg:String?, result:String, loginType:String){
        val systemCode = "62"
        val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())
        val exposeEvent = ExposeEvent("usr","user_login","usr_login_ok","usr_login_ok",1)
        if (code != null)
            exposeEvent.putBusinessInfo("failureReasonCode", code)
        if (msg != null)
            exposeEvent.putBusinessInfo("failureReason", msg)
        exposeEvent.putBusinessInfo("loginResult", result)
        exposeEvent.putBusinessInfo("systemcode", systemCode)
        exposeEvent.putBusinessInfo("clientId", clientId)
        exposeEvent.putBusinessInfo("loginType", loginType)
        HiUBT.getInstance().track(exposeEvent)
    }

    /**
     * Adds phoneNum only when a mobile was given.
     */
    fun trackOneClickLogin(mobile: String?){
        val systemCode = "62"
        val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())
        val event = ClickButtonEvent("usr","usr_onecheck","usr_One_click_login")
        event.putBusinessInfo("clientId",clientId)
        event.putBusinessInfo("systemcode",systemCode)
        mobile?.let {
            event.putBusinessInfo("phoneNum",it)
        }
        HiUBT.getInstance().track(event)
    }

    /**
     * Returns early without a context. result is "true" or "false" from the success and failure
     * handlers; the SDK type is recorded as Operator when known.
     */
    fun trackExchangeTokenResult(code:String?, msg:String?,result:String?){
        if (context == null){
            return
        }
        val simOperator = MobTechAuthUtil.getQuickLoginPlatformSdkType(context)
        val systemCode = "62"
        val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())
        val exposeEvent = ExposeEvent("usr","usr_onecheck","usr_exchange_token_results","usr_exchange_token_results",1)
        code?.let {
            exposeEvent.putBusinessInfo("failureReasonCode", it)
        }
        msg?.let {
            exposeEvent.putBusinessInfo("failureReason", it)
        }
        result?.let {
            exposeEvent.putBusinessInfo("result", it)
        }
        simOperator?.let {
            exposeEvent.putBusinessInfo("Operator", it)
        }
        exposeEvent.putBusinessInfo("clientId", clientId)
        exposeEvent.putBusinessInfo("systemcode", systemCode)
        HiUBT.getInstance().track(exposeEvent)
    }

    /**
     * Tracks the switch-number tap with the same systemcode and clientId as the other events.
     */
    fun trackSwitchNumbers(){
        val systemCode = "62"
        val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())
        val clickButtonEvent = ClickButtonEvent("usr","usr_onecheck","usr_Switch_numbers")
        clickButtonEvent.putBusinessInfo("systemcode", systemCode)
        clickButtonEvent.putBusinessInfo("clientId", clientId)
        HiUBT.getInstance().track(clickButtonEvent)
    }

    /**
     * Sent once at the start of each exchange request, before the network call. Together with
     * trackExchangeTokenResult it marks both ends of one exchange.
     */
    fun trackExchangeToken(){
        if (context == null){
            return
        }
        val simOperator = MobTechAuthUtil.getQuickLoginPlatformSdkType(context)
        val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())
        val exposeEvent = ExposeEvent("usr","usr_onecheck","usr_Exchange_token","usr_Exchange_token",1)
        simOperator?.let {
            exposeEvent.putBusinessInfo("Operator", it)
        }
        exposeEvent.putBusinessInfo("clientId", clientId)
        exposeEvent.putBusinessInfo("systemcode", "62")
        HiUBT.getInstance().track(exposeEvent)
    }

    /**
     * Sends the code through UserAuthClient rather than UserNetClient, with a CaptchaAction built
     * from a null first field, the mobile and "1".
     */
    private fun sendCodeV2(mobile: String) {

        val retrofitClient: LoginService = UserAuthClient.create(LoginService::class.java)

        val observable =
            retrofitClient.sendCaptcha(CaptchaAction(null,mobile,"1"))

        // The subscription is tied to this presenter by autoDispose. Only onNext opens the code
        // page. onError shows a message and onComplete does nothing.
        observable.observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDispose())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    // 发送验证码成功 直接拉起验证码页面
                    openVerificationCode(mobile)
                }

                override fun onError(e: Throwable) {
                    view?.showMessage(getString(R.string.network_error))
                }

                override fun onComplete() {
                }
            })

    }

    /**
     * Exchanges the verification token for a login, showing loading around the call. A success or
     * an API failure goes through the same handlers as the first exchange; no other outcome is
     * handled here.
     */
    private fun newEntityVerifyQuickLogin(
        authToken: String,
        phoneNum: String?,
        result: String,
        type: String
    ) {
        view?.showLoading()
        coroutine.launch{
            val resp = UserEntityVerifyInterceptor.entityVerifyLogin(authToken)
            view?.hideLoading()
            if (resp.isSuccess) {
                val loginInfo = resp.data as LoginInfo
                handleLoginSuccess(loginInfo)
            } else if (resp.isApiFailed){
                handleLoginFailure(
                    resp.data as LoginInfo?,
                    resp.code,
                    resp.msg,phoneNum,result,type)
            }
        }
    }


    /**
     * Does nothing for a null info or for any verifyType besides the two listed. A null mobile
     * becomes an empty string.
     */
    private fun routeByVerifyType(info: LoginInfo?) {
        if (info == null) return
        when (info.verifyType) {
            "sms_verification_code" -> {
                // 短信验证码
                sendCodeV2(info.mobile.orEmpty())
            }
            "voice_verification_code" -> {
                // 语音呼叫验证码
                openVoiceCode(info.mobile.orEmpty())
            }
        }
    }

    /**
     * Passes source 6 and finishes the quick-login view, so back navigation does not return here.
     */
    private fun openVerificationCode(mobile: String) {
        VerificationCodeActivity.startWithSource(
            context, mobile,
            6
        )
        view?.finish()
    }

    /**
     * Same source value and finish as the SMS path, only for the voice code page.
     */
    private fun openVoiceCode(mobile: String) {
        VoiceCodeActivity.startWithSource(context, mobile, 6)
        view?.finish()
    }

    /**
     * The user always sees the same generic message; errorCode and errDesc go only into the
     * apmError_onelogin event. The strategy switch runs first.
     */
    private fun showQuickLoginError(errorCode: String?, errDesc: String?) {
        loginCallback?.switchLoginStrategy(LoginStrategy.QUICK)
        view?.showMessage(getString(R.string.quick_login_error_mobile))

        val apmUbtEvent = BasePointUbtEvent("apmError_onelogin", "usr")
        apmUbtEvent.putParam("errorCode", errorCode)
        apmUbtEvent.putParam("errorMsg", errDesc)
        HiUBT.getInstance().track(apmUbtEvent)
    }

    /**
     * Used when no auth platform is available. It undoes the loading shown in startPlatformAuth
     * and switches the strategy without showing any message.
     */
    private fun onAuthUnavailable() {
        CantCancelLoadingDialogHelper.hideLoading(context, loadingCantCancelDialog)
        loginCallback?.switchLoginStrategy(LoginStrategy.QUICK)
    }

    /**
     * Reports failures through showQuickLoginError. For example, code 2000 becomes the swipe
     * request error text, and any other code uses errDesc or an empty string. Both callbacks stop
     * early once the activity is gone.
     */
    private fun showSwipeCaptcha(mobile:String,authToken:String,operatorType:String){
        helloSwipeCaptcha.show(mobile, object : OnSwipeCaptchaListener{
            override fun onFail(errorCode: Int, errDesc: String?) {
                if (isActivityGone(context as BaseActivity)) {
                    return
                }
                val str = when(errorCode){
                    2000 -> {
                        getString(R.string.swipe_captcha_request_error)
                    }
                    else -> {
                        errDesc ?: ""
                    }
                }
                showQuickLoginError(errorCode.toString(),str)
            }

            override fun onSuccess() {
                if (isActivityGone(context as BaseActivity)) {
                    return
                }
                // Reads the SDK type again; if it is null, the exchange is skipped.
                val sdkType = MobTechAuthUtil.getQuickLoginPlatformSdkType(context)
                val simOperator = MobTechAuthUtil.getPlatformType(context)
                sdkType?.let {
                    requestQuickLogin(mobile, authToken, sdkType,simOperator)
                }
            }

        })
    }

    /**
     * Makes no finish call. It only sets loginEnabled to false, and only when the context is a
     * LoginActivity that is neither destroyed nor finishing.
     */
    private fun finishLoginActivity() {
        if (context is LoginActivity) {
            val loginActivity = context as LoginActivity
            if (!(loginActivity.isDestroyed || loginActivity.isFinishing)) {
                loginActivity.loginEnabled = false
            }
        }
    }

    /**
     * Cached separately from the quick-login dialog, so each flow builds its own confirm dialog
     * once.
     */
    private var aliProtocolDialog: EasyBikeDialog? = null

    private var quickLoginProtocolDialog: EasyBikeDialog? = null

    /**
     * Follows the quick-login gate: the first call builds and caches the dialog, and confirming it
     * toggles the checkbox. Afterwards, or whenever the box is already checked, the flow goes
     * straight to finishLoginActivity.
     */
    private fun checkAliLoginProtocolStatus() {
        if (!protocolChecked) {
            // 如果没勾选，则弹框提示
            if (aliProtocolDialog == null && context != null) {
                val protocolText = ProtocolStatusDialogUtils.getAliLoginProtocolText(context)
                val contentView = ProtocolStatusDialogUtils.createContentView(context,
                    protocolText
                )
                aliProtocolDialog = ProtocolStatusDialogUtils.createProtocolDialog(context, contentView, {
                    toggleProtocol()
                    finishLoginActivity()
                })
            }
            aliProtocolDialog?.let {
                if (!it.isShowing) {
                    aliProtocolDialog!!.show()
                }
            }
        } else {
            finishLoginActivity()
        }
    }
}
