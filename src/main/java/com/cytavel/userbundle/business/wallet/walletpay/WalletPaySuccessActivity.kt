/*
 * Shows the payment-success page with a balance message, a button that returns home, and an ad
 * block whose visibility follows the ad load result. Callers open it through start, which passes
 * the balance string as an extra that init reads back.
 */
package com.cytavel.userbundle.business.wallet.walletpay

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.transactorlibrary.modulebridge.kernal.ModuleManager

/**
 * desc   :支付成功页
 */
class WalletPaySuccessActivity : BaseBackActivity() {
    companion object {
        const val EXTRA_BALANCE_INFO = "balanceInfo"
        @JvmStatic
        fun start(context: Context, balanceInfo: String?) {
            val intent = Intent(context, WalletPaySuccessActivity::class.java)
            intent.putExtra(EXTRA_BALANCE_INFO, balanceInfo)
            context.startActivity(intent)
        }
    }

    override fun getContentView() = R.layout.user_activity_wallet_pay_success

    override fun getTopBarResid() = R.id.top_bar

    override fun isTintStatusBar() = true

    override fun init() {
        super.init()
        // A missing extra shows "0" in the formatted message.
        val balanceInfo = intent.getStringExtra(EXTRA_BALANCE_INFO) ?: "0"
        findViewById<TextView>(R.id.tvBalance).text = getString(R.string.wallet_pay_ok_message, balanceInfo)
        findViewById<TextView>(R.id.tvBottomAction).setOnClickListener {
            onGoHomeClick(it)
        }
        val flAdContainer = findViewById<HBContainerAdView>(R.id.flAdContainer)
        // The container and its title row are hidden on failure and shown on load, so no empty ad
        // area is left when no ad arrives.
        flAdContainer.setOnAdEventListener(object : HBContainerAdView.OnHBContainerAdViewEventListener() {
            override fun onAdFailedToLoad(errorCode: Int, message: String?) {
                flAdContainer.visibility = View.GONE
                findViewById<LinearLayout>(R.id.ad_title_lt).visibility = View.GONE
            }

            override fun onAdLoaded() {
                flAdContainer.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ad_title_lt).visibility = View.VISIBLE
            }
        })
        flAdContainer.loadAd()
    }

    private fun onGoHomeClick(view: View) {
        // Starts the home action through ModuleManager with the given intent flags, then closes
        // this page so it is not returned to.
        ModuleManager.start(this, "module.action.app.home", null, 335544320)
        finish()

    }

}
