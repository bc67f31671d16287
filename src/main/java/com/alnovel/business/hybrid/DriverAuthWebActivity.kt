/*
 * Hosts a DriverAuthWebFragment that is driven by intent extras. start() puts the URL and user
 * agent into an Intent. init reuses a fragment found by tag or creates one, then commits it
 * synchronously into http_root_view. Back presses, activity results and new intents are all passed
 * on to that fragment.
 */
package com.alnovel.business.hybrid

import android.content.Context
import android.content.Intent
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.web.util.WebStatusBarUtils
import com.cytavel.majia.R

class DriverAuthWebActivity : BaseActivity() {

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_USER_AGENT = "key_user_agent"

        /**
         * @param context 上下文
         * @param url h5 地址
         * @param userAgent userAgent（ 需要自定义 userAgent 的场景）
         */
        fun start(context: Context, url: String, userAgent: String = "") {
            val intent = Intent(context, DriverAuthWebActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_USER_AGENT, userAgent)
            context.startActivity(intent)
        }
    }

    private val fragmentTag = "TAG_WEB_HTTP_FRAGMENT"

    private var webFragment: DriverAuthWebFragment? = null


    override fun getContentView(): Int = R.layout.driver_auth_activity_web

    override fun init() {
        super.init()
        //初始化状态栏
        WebStatusBarUtils.initStatusBarWithOptions(intent.extras, this)
        // An existing fragment gets the current extras through processBundle instead of being
        // rebuilt.
        webFragment = supportFragmentManager
                .findFragmentByTag(fragmentTag) as DriverAuthWebFragment?
        if (webFragment == null) {
            webFragment = DriverAuthWebFragment.newInstance(intent.extras)
        } else {
            webFragment?.processBundle(intent.extras)
        }
        webFragment?.let {
            // commitNow attaches the fragment before init returns, and allowing state loss stops
            // the commit from throwing once state has been saved.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.http_root_view, it)
                    .commitNowAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        val _webFragment = this.webFragment
        // The default back behaviour runs when there is no fragment, the fragment is not added, or
        // handleOnBack returns false.
        if (null == _webFragment || !_webFragment.isAdded || !_webFragment.handleOnBack()) {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment receives results only while a fragment reference is held.
        webFragment?.onHostActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        WebStatusBarUtils.destroyStatusBar(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The activity's own intent property is not replaced here, so later reads of intent.extras
        // still see the extras it was started with.
        webFragment?.processBundle(intent.extras)
    }

    fun onFinishAuth() {

    }
}
