/*
 * Security-centre web page built on WebActivity that adds a status-bar spacer, hides the
 * share-order row, and offers back and one-key call-police buttons. init reads the order context
 * from the intent, then sizes the spacer and wires the buttons, so the police call uses the values
 * read there.
 */
package com.cytavel.middle.securitycenter.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.web.WebActivity
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.SecurityCenterStarter
import com.cytavel.middle.securitycenter.entity.JourneyInfo
import com.cytavel.support.kotlin.extensions.hide

/**
 *
 *安全中心-webview
 */

class SCWebViewActivity : WebActivity() {


    /**
     * These initial values hold only until init reads the intent; a missing productType extra then
     * becomes 44.
     */
    private var orderGuid: String? = null
    private var userName: String? = null
    private var orderStatus: Int? = null
    private var journeyInfo: JourneyInfo? = null
    private var userType: Int = 1
    private var productType: Int = 4

    override fun getContentView() = R.layout.activity_sc_webhttp

    private fun initStatusBar() {
        val statusHeight = ImmersionBar.getStatusBarHeight(this)
        // A height of zero or less leaves the placeholder at its layout height.
        if (statusHeight > 0) {
            val layoutParams = findViewById<View>(R.id.web_status_bar_placeholder).layoutParams
            layoutParams.height = statusHeight
            findViewById<View>(R.id.web_status_bar_placeholder).layoutParams = layoutParams
        }

        findViewById<LinearLayout>(R.id.llShareOrder).hide()
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            this@SCWebViewActivity.finish()
        }
        findViewById<LinearLayout>(R.id.llCallPolice).setOnClickListener {
            // Sends the order context read in init.
            SecurityCenterStarter.startOneKeyCallPolice(this@SCWebViewActivity, userType, productType, orderGuid, userName, orderStatus, journeyInfo)
        }
    }

    override fun init() {
        super.init()
        userType = intent.getIntExtra("userType", 1)
        productType = intent.getIntExtra("productType", 44)
        orderGuid = intent.getStringExtra("orderGuid")
        userName = intent.getStringExtra("name")
        // getIntExtra returns -1 when the extra is missing, so this field is never null after
        // init.
        orderStatus = intent.getIntExtra("orderStatus", -1)
        journeyInfo = intent.getParcelableExtra("journeyInfo")

        this.initStatusBar()
        this.bindClickListeners()
    }

}
