/*
 * Short-lived activity that decides which recharge page to open. On start it shows a loading
 * indicator and asks the server for the recharge switch. On the main thread it then opens either
 * the Flutter container or the older wallet-pay page. Each outcome ends with finish(), except when
 * the activity is already finishing or destroyed.
 */
package com.cytavel.userbundle.remote.service.pay

import android.content.Context
import android.content.Intent
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.networking.http.core.callback.ApiObserver
import com.cytavel.userbundle.business.wallet.walletpay.WalletPayActivity
import com.cytavel.userbundle.flutter.openFlutterContainer
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.remote.service.pay.model.RechargeSwitchService
import com.cytavel.userbundle.remote.service.pay.model.SwitchRequest
import com.cytavel.userbundle.remote.service.pay.model.SwitchResponse
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 充值跳转专用activity
 */
class RechargeTempActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, RechargeTempActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getContentView(): Int = 0

    fun reset() {

    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    override fun hasTransition(): Boolean {
        return false
    }

    override fun init() {
        super.init()
        showLoading()
        UserNetClient.create(RechargeSwitchService::class.java)
                .getRechargeSwitch(SwitchRequest())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiObserver<SwitchResponse>() {
                    override fun onApiSuccess(response: SwitchResponse?) {
                        onSwitchResponse(response)
                    }

                    // On failure the screen just closes; the finishing/destroyed check stops it
                    // from acting on an activity that is already going away.
                    override fun onApiFailed(errorCode: Int, errorMsg: String?) {
                        if (isFinishing || isDestroyed) {
                            return
                        }
                        hideLoading()
                        finish()
                    }

                    // Unlike the other two callbacks, this one hides the loading indicator and
                    // finishes without checking the activity state.
                    override fun notLoginOrTokenInvalid() {
                        hideLoading()
                        finish()
                    }

                    fun onSwitchResponse(response: SwitchResponse?) {
                        if (isFinishing || isDestroyed) {
                            return
                        }
                        hideLoading()
                        // A null response and a null flag both count as false, so the old recharge
                        // page is the fallback.
                        val newSystem = response?.newSystem ?: false
                        if (newSystem) {
                            openFlutterContainer(this@RechargeTempActivity)
                        } else {
                            //跳转旧版充值页
                            WalletPayActivity.start(this@RechargeTempActivity)
                        }
                        // Finishing after the next page starts removes this routing screen from
                        // the back stack, so Back returns to whatever launched it.
                        finish()
                    }
                })
    }
}
