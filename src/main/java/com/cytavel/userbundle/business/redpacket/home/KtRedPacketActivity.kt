/*
 * Runs the red packet screen as a thin view over a presenter. init styles the status bar and sends
 * every button and banner click to the presenter. The presenter then pushes its results back
 * through View callbacks such as showMoney, showAdverts and the enable setters. Page load timing
 * starts in init and ends when the presenter calls onPageFinished. The presenter is created lazily
 * on first use, which happens in init, and it is told about each resume.
 */
package com.cytavel.userbundle.business.redpacket.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.apm.matrix.HuskyAPM
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.majia.R
import com.cytavel.userbundle.business.financebanner.FinanceBannerComponent
import com.cytavel.userbundle.business.redpacket.home.presenter.RedPacketPresenter
import com.cytavel.userbundle.business.redpacket.home.presenter.RedPacketPresenterImpl
import com.cytavel.userbundle.business.redpacket.sourceview.RedPacketSourceView
import kotlinx.android.synthetic.main.user_activity_red_packet.*

class KtRedPacketActivity: BaseBackActivity(), RedPacketPresenter.View {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Starts the screen with a plain intent that carries no extras.
            context.startActivity(Intent(context, KtRedPacketActivity::class.java))
        }
    }

    // The activity is passed for both constructor arguments, once as the context and once as the
    // View.
    private val presenterLazy: Lazy<RedPacketPresenter> = lazy {
        RedPacketPresenterImpl(this, this)
    }

    // These two ids are passed unchanged to FinanceBannerComponent.attach in init.
    private val financeBannerId: String = "8718c59e63d047e48e563b5b8fc16d48"
    private val financeBannerType: String = "44faa1a26cc041c5a715c78bba93f4e8"

    private val presenter: RedPacketPresenter
        get() = presenterLazy.value

    override fun showToast(str: String) {
        toast(str)
    }

    override fun onPageFinished() {
        HuskyAPM.pageLoadFinishTime(this)
    }

    override fun setBalanceEnabled(enable: Boolean) {
        redPacketToBalance.isEnabled = enable
    }

    override fun showRedPacketMessage(info: String) {
        redPacketMsg.text = info
    }

    override fun showMoney(money: String) {
        redPacketMoney.text = money
        // The unit label becomes visible only once an amount has been shown.
        redPacketMoneyUnit.visibility = View.VISIBLE
    }

    override fun setMsgEnabled(enable: Boolean) {
        redPacketMsg.isEnabled = enable
    }

    fun onEmpty() {
    }

    override fun setSubmitEnabled(enable: Boolean) {
        redPacketToSubmit.isEnabled = enable
    }

    override fun showAdverts(imgUrls: ArrayList<String>?) {
        // A null or empty list hides the whole advert area; otherwise the banner is built from the
        // given image urls.
        if (imgUrls == null || imgUrls.isEmpty()) {
            redPacketAdvertLayout.visibility = View.GONE
            return
        }
        redPacketAdvertLayout.visibility = View.VISIBLE
        redPacketAdvertLayout.initBanner(imgUrls)
    }

    override fun getContentView(): Int {
        return R.layout.user_activity_red_packet
    }

    override fun getTopBarResid(): Int {
        return R.id.topBar
    }

    override fun init() {
        super.init()
        HuskyAPM.pageLoadStartTime(this)
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.user_red_packet_bg_color_start)
                .statusBarDarkFont(false)
                .keyboardEnable(true)
                .init()

        // Posting waits until after layout, when the width is known; reading it directly in init
        // would give 0.
        redPacketLayout.post {
            adjustRedPacketHeight()
        }

        // Adverts are requested once per creation here, not on each resume.
        presenter.loadAdvertBanner()

        redPacketToBalance.setOnClickListener {
            presenter.showTransferDialog()
        }

        redPacketToSubmit.setOnClickListener {
            presenter.checkWithdrawCertification()
        }

        redPacketMsg.setOnClickListener {
            presenter.openRedPacketDetail()
        }

        redPacketStrategy.setOnClickListener {
            presenter.openRedPacketRule()
        }
        val view = findViewById<LinearLayout>(R.id.redpackage_finance_ll)
        FinanceBannerComponent().attach(view, financeBannerId, financeBannerType)
        redPacketAdvertLayout.setOnPagerClickListener(object : RedPacketSourceView.OnPagerClickListener {
            override fun onPagerClick(index: Int) {
                presenter.onBannerClicked(index)
            }
        })
        UbtUtil.addPlatformPageView("APP_钱包_红包", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ImmersionBar state that init set up for this activity.
        ImmersionBar.with(this).destroy()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    // The top bar's right action opens the same detail page as tapping the message.
    override fun onRightAction() {
        presenter.openRedPacketDetail()
    }

    //动态调整红包区域的高度，使其与宽度相同
    private fun adjustRedPacketHeight() {
        val params = redPacketLayout.layoutParams
        // Dividing by 1 keeps the height equal to the width, so a 1080 px wide area becomes 1080
        // px tall.
        params.height = redPacketLayout.width / 1
        // Assigning the params back is what requests a new layout; changing the height field alone
        // would not.
        redPacketLayout.layoutParams = params
    }
}
