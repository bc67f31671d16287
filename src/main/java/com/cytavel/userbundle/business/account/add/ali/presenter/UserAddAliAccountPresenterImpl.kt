/*
 * Binds an Alipay account for the current user. handleIntent reads launch options from the intent
 * extras, pre-fills the account field, then loads the user's bound-card info to show their real
 * name. bindAccount checks the input, shows loading and disables the confirm button. It then
 * either runs a pre-verify request followed by Alipay authorization, or binds straight away,
 * depending on needAuthSwitch. Network calls run in coroutines launched on the presenter's
 * coroutine scope, and a successful bind closes the activity stack.
 */
package com.cytavel.userbundle.business.account.add.ali.presenter

import android.content.Context
import android.content.Intent
import android.util.Patterns
import com.cytavel.alipayauth.model.entity.AliAuthResultModel
import com.cytavel.alipayauth.model.entity.AliPayAuthInfo
import com.cytavel.alipayauth.model.entity.OnAliPayAuthListener
import com.cytavel.alipayauth.provider.AliAuthManager
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.awaitResponse
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.userbundle.business.account.model.api.BindAliPayPreVerifyRequest
import com.cytavel.userbundle.business.account.model.api.BindCardRequest
import com.cytavel.userbundle.business.account.model.api.GetAccountBindCardInfoRequest
import com.cytavel.userbundle.business.account.model.entity.UserAccountInfoBean
import com.cytavel.userbundle.business.account.model.entity.UserAccountType
import com.cytavel.userbundle.business.account.model.entity.UserBindAliPayPreVerifyInfo
import com.cytavel.userbundle.business.account.model.service.UserAccountService
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.utils.UserUtils
import kotlinx.coroutines.launch

class UserAddAliAccountPresenterImpl(context: Context, val view: UserAddAliAccountPresenter.View)
    : AbstractPresenter(context, view), UserAddAliAccountPresenter {

    /**
     * Defaults to true, so when the intent lacks this extra the pre-verify and Alipay
     * authorization path is taken before binding.
     */
    private var needAuthSwitch: Boolean = true

    /**
     * Only the value "2" matters: doBindAccount then sends "balanceWithdraw" as the last request
     * field, and any other value sends null.
     */
    private var openType: String = ""

    init {
        UbtUtil.addPlatformPageView("APP_红包/余额提现_绑定支付宝", null)
    }

    override fun handleIntent(intent: Intent) {
        // With no extras, both fields keep their defaults and no account is pre-filled, but
        // loadAccountInfo still runs below.
        intent.extras?.run {
            openType = getString("user_open_type", "")
            needAuthSwitch = getBoolean("bind_ali_pay_need_auth_switch", true)
            val aliAccount = getString("key_ali_account", "")
            view.setAliAccount(aliAccount)
        }
        loadAccountInfo()
    }

    override fun bindAccount(aliAccount: String?, aliAccountRealName: String?) {
        // The account must be an e-mail address or an 11-digit number starting with "1"
        if (aliAccount.isNullOrEmpty() || (!Patterns.EMAIL_ADDRESS.matcher(aliAccount).matches() &&
                        (!UserUtils.isNumeric(aliAccount) || !aliAccount.startsWith("1") || aliAccount.length != 11))) {
            view.showMessage(context.getString(R.string.user_string_withdrawal_input_account_error))
            return
        }
        if (aliAccountRealName.isNullOrEmpty()) {
            return
        }
        // The loading state and disabled button set here are undone later by onAuthFail, a failed
        // pre-verify response, or the result of doBindAccount.
        view.showLoading()
        view.setConfirmEnabled(false)
        // When authorization is skipped, doBindAccount runs with a null auth code and verify id.
        if (needAuthSwitch) {
            startAliAuth(aliAccount, aliAccountRealName)
        } else {
            doBindAccount(aliAccount)
        }
    }

    private fun loadAccountInfo() {
        view.showLoading()
        coroutine.launch {
            val userAccountService: UserAccountService = UserNetClient.create(UserAccountService::class.java)
            val request = GetAccountBindCardInfoRequest(DBAccessor.getInstance().userDBAccessor.userGuid)
            val iHiResponse: HiResponse<UserAccountInfoBean> = userAccountService.getBindingCardAccountInfo(request)
                    .awaitResponse(this@UserAddAliAccountPresenterImpl)
            // The loading indicator is hidden and the real name shown only when the response
            // succeeds.
            if (iHiResponse.isSuccess) {
                view.hideLoading()
                val aliAccountRealName = EmptyUtils.checkString(iHiResponse.data.name)
                view.showUserName(aliAccountRealName)
            }
        }
    }

    private fun startAliAuth(aliAccount: String, aliAccountRealName: String) {
        coroutine.launch {
            val userAccountService: UserAccountService = UserNetClient.create(UserAccountService::class.java)
            val request = BindAliPayPreVerifyRequest(DBAccessor.getInstance().userDBAccessor.userGuid,
                    aliAccount, aliAccountRealName)
            val iHiResponse: HiResponse<UserBindAliPayPreVerifyInfo> = userAccountService.getBindAliPayPreVerifyInfo(request).awaitResponse()
            // A successful pre-verify supplies two values: authParams, which become the orderInfo
            // handed to Alipay, and verifyId, which is sent with the resulting auth code in the
            // bind request.
            if (iHiResponse.isSuccess) {
                val aliAuthManager = AliAuthManager(context)
                aliAuthManager.setIAuthGrantListener(object : OnAliPayAuthListener {
                    override fun onAuthSuccess(authResult: AliAuthResultModel) {
                        // The result is logged before the finished-context check, so pageStatus
                        // records whether the screen was already gone when Alipay answered.
                        UbtUtil.addPlatformPageView("platform_alipay", hashMapOf("status" to "success",
                            "pageStatus" to UserUtils.isContextFinished(context).toString()))
                        // The callback can arrive after the page has finished; view updates and
                        // the bind request are then skipped.
                        if (UserUtils.isContextFinished(context)) return
                        doBindAccount(aliAccount, authResult.authCode, iHiResponse.data.verifyId)
                    }

                    override fun onAuthFail(authResult: AliAuthResultModel) {
                        UbtUtil.addPlatformPageView("platform_alipay", hashMapOf("status" to "fail",
                            "pageStatus" to UserUtils.isContextFinished(context).toString()))
                        if (UserUtils.isContextFinished(context)) return
                        view.hideLoading()
                        view.setConfirmEnabled(true)
                        view.showMessage(context.getString(R.string.user_string_ali_auth_un_auth_finish))
                    }
                })
                val aliPayAuthInfo = AliPayAuthInfo()
                aliPayAuthInfo.orderInfo = iHiResponse.data.authParams

                // The listener is registered before this call, so it is in place to receive either
                // outcome of the authorization.
                aliAuthManager.startAuth(aliPayAuthInfo)
            } else {
                // The failure branch shows the same message as a refused authorization, unless the
                // page has already finished.
                if (UserUtils.isContextFinished(context)) return@launch
                view.hideLoading()
                view.setConfirmEnabled(true)
                view.showMessage(context.getString(R.string.user_string_ali_auth_un_auth_finish))
            }
        }
    }

    private fun doBindAccount(aliAccount: String?, aliAuthCode: String? = null, aliVerifyId: String? = null) {
        coroutine.launch {
            val userAccountService: UserAccountService = UserNetClient.create(UserAccountService::class.java)
            val request = BindCardRequest(DBAccessor.getInstance().userDBAccessor.userGuid,
                    aliAccount, UserAccountType.ALI_ACCOUNT.bindingCardType,
                    aliAuthCode, aliVerifyId,
                    if (openType == "2") "balanceWithdraw" else null)
            val iHiResponse: HiResponse<Any> = userAccountService.bindCard(request)
                    .awaitResponse(this@UserAddAliAccountPresenterImpl)
            if (iHiResponse.isSuccess) {
                view.hideLoading()
                view.showMessage(getString(R.string.user_string_add_account_success))
                // After the success message is shown, finishAffinity closes this screen together
                // with the activities below it in the same task.
                view.finishAffinity()
            } else {
                // On failure no message is shown here, but the confirm button is enabled again so
                // the user can retry.
                view.hideLoading()
                view.setConfirmEnabled(true)
            }
        }
    }
}
