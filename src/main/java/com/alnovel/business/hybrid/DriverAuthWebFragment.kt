package com.alnovel.business.hybrid

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cytavel.bundlelibrary.web.WebFragment

/**
 * The driver-auth H5 page: the host's web page, whose "AppFunctions" bridge reaches the hybrid services
 * ("business/hitch" among them). Reads the page address under "url" and an extra user agent under "key_user_agent".
 */
class DriverAuthWebFragment : WebFragment() {

    companion object {
        fun newInstance(args: Bundle?) = DriverAuthWebFragment().apply { arguments = Bundle(args ?: Bundle()) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val userAgent = arguments?.getString(DriverAuthWebActivity.EXTRA_USER_AGENT)
        if (!userAgent.isNullOrEmpty()) webView.settings.userAgentString = webView.settings.userAgentString + " " + userAgent
        super.onViewCreated(view, savedInstanceState)
    }

    /** The page's screen hands results of the screens the services opened to them. */
    fun onHostActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onActivityResult(requestCode, resultCode, data)
    }
}
