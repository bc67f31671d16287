package com.cytavel.userbundle.business.changemobile.bindmobile

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.changemobile.ChangeMobileService
import com.cytavel.userbundle.business.changemobile.model.api.ChangeMobileBindAction
import com.cytavel.userbundle.business.changemobile.model.api.ChangeOldMobileAction
import com.cytavel.userbundle.business.login.check.zmfree.LoginCheckZmFreeImpl
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.utils.UserUtils
import com.cytavel.majia.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The requests of [ChangeBindMobileImpl]: binding the new number (the fresh sign-in is kept, the app
 * hears the new number on "com.talrelia.mobile.change", then the deposit-free check or the page closes)
 * and proving the old one (the code page closes with RESULT_OK, so the rebind screen takes the new
 * number). Failures go to the presenter's onFailed.
 */
suspend fun onChangeBindNewMobileBlock(action: ChangeMobileBindAction, impl: ChangeBindMobileImpl, zmFree: Boolean) {
    val response = UserNetClient.create(ChangeMobileService::class.java).changeMobileBind(action).await()
    impl.view.hideLoading()
    val loginInfo = response.data
    if (response.isSuccess && loginInfo != null) {
        val context = impl.getContext()
        loginInfo.mobile = action.mobile
        UserUtils.updateUserInfo(context, loginInfo)
        HMUIToast.toastSuccess(context, context.getString(R.string.change_mobile_success))
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent("com.talrelia.mobile.change").putExtra("newMobile", action.mobile))
        if (zmFree && UserUtils.needZmFree(loginInfo)) {
            createLoginCheckZmFreeImpl(context, impl).checkZmFree(2, loginInfo.zmxyFreeResult, loginInfo)
        } else {
            impl.view.finish()
        }
    } else {
        failed(impl, response)
    }
}

suspend fun onChangeBindOldMobileBlock(mobile: String?, loginInfo: LoginInfo, code: String?, impl: ChangeBindMobileImpl) {
    val response = UserNetClient.create(ChangeMobileService::class.java).checkOldMobile(ChangeOldMobileAction(mobile ?: loginInfo.mobile, code)).await()
    impl.view.hideLoading()
    if (response.isSuccess) {
        (impl.view as Activity).setResult(Activity.RESULT_OK)
        impl.view.finish()
    } else {
        failed(impl, response)
    }
}

private fun failed(impl: ChangeBindMobileImpl, response: HiResponse<*>) {
    if (response.isApiFailed) impl.onFailed(response.code, response.msg)
    else impl.onFailed(-1, impl.getString(R.string.network_error))
}

/** After a passed identity check: binds again with its token. */
fun verifyBindNewMobileListener(action: ChangeMobileBindAction, impl: ChangeBindMobileImpl, zmFree: Boolean): (String) -> Unit = { token ->
    action.verifyToken = token
    impl.view.showLoading()
    MainScope().launch { onChangeBindNewMobileBlock(action, impl, zmFree) }
}

/** The deposit-free check after a rebind; the rebind page closes once it is done. */
fun createLoginCheckZmFreeImpl(context: Context, impl: ChangeBindMobileImpl): LoginCheckZmFreeImpl =
    LoginCheckZmFreeImpl(context, impl).apply { setFinishCallback { impl.view.finish() } }
