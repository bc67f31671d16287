/*
 * Wallet settings screen with a pay setting row and a deposit row. init finds the views, starts
 * the deposit request, sets the title and wires the pay row to WithholdActivity. The deposit
 * request runs on the IO dispatcher and applies its result on Main through updateDepositView. That
 * method shows the deposit row in every case and only changes its text and click action. start()
 * is the entry point that launches the screen from any Context.
 */
package com.cytavel.userbundle.business.wallet.homev2.setting

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.ButterKnife
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.networking.http.core.kotlinAsync
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.wallet.home.model.api.WalletSettingDepositRequest
import com.cytavel.userbundle.business.wallet.home.model.service.WalletService
import com.cytavel.userbundle.business.wallet.withhold.WithholdActivity
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WalletSettingActivity : BaseBackActivity() {

    var paySettingLayout: LinearLayout? = null
    var depositSettingLayout: LinearLayout? = null
    var depositSettingText: TextView? = null


    override fun getContentView(): Int {
        return R.layout.user_wallet_activity_setting
    }

    override fun getTopBarResid(): Int {
        return R.id.top_bar
    }

    override fun init() {
        super.init()
        // The ButterKnife binding is handed to the base class through setUnbinder.
        val unbinder = ButterKnife.bind(this)
        setUnbinder(unbinder)

        paySettingLayout = findViewById(R.id.pay_setting_ll)
        depositSettingLayout = findViewById(R.id.deposit_setting_ll)
        depositSettingText = findViewById(R.id.deposit_setting_tv)

        // The views are looked up before this request starts, so they are set by the time
        // updateDepositView dereferences them with !!.
        loadDepositData()

        topBar.setTitle(R.string.user_str_wallet_setting)
        paySettingLayout?.setOnClickListener(this::onPaySettingClick)

    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    fun onSettingRefresh() {
    }

    /**
     * An empty or null url shows the deposited text, and a tap shows a toast. A non-empty url
     * clears the text, and a tap opens that url in a web page.
     */
    private fun updateDepositView(url: String?) {
        if (TextUtils.isEmpty(url)) {
            depositSettingLayout!!.visibility = View.VISIBLE
            depositSettingText!!.text = resources.getString(R.string.str_deposited)
            depositSettingLayout!!.setOnClickListener(this::onScoreRuleClick)
        } else {
            depositSettingLayout!!.visibility = View.VISIBLE
            depositSettingText!!.text = ""
            depositSettingLayout!!.setOnClickListener {
                openWebUrl(url)
            }
        }
    }

    /**
     * Any exception from starting the web page is caught and ignored, so the tap does nothing.
     */
    private fun openWebUrl(url: String?) {
        try {
            WebStarter.with(this)
                    .setUrl(url)
                    .start()
        } catch (e: Exception) {
        }

    }

    private fun loadDepositData() {
        coroutine.launch(Dispatchers.IO) {
            val param = WalletSettingDepositRequest()
            val result = UserNetClient.create(WalletService::class.java).getWalletSettingDeposit(param).kotlinAsync(successOnly = true)
            withContext(Dispatchers.Main) {
                if (result.isSuccess) {
                    // A successful response with null data or a null url ends up in the same
                    // empty-url branch as a failed request.
                    updateDepositView(result.data?.url)
                } else {
                    updateDepositView(null)
                }
            }
        }
    }

    private fun onPaySettingClick(v: View) {
        openWithhold()
    }

    private fun openWithhold() {
        WithholdActivity.start(this)
    }


    private fun onScoreRuleClick(v: View) {
        HMUIToast.toast(this, resources.getString(R.string.ndxy_score))
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, WalletSettingActivity::class.java))
        }
    }
}
