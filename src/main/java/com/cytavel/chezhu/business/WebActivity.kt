/*
 * Hosts a WebFragment that loads the URL from the launch intent, under a top bar showing the given
 * title. start only builds the Intent, and the caller still has to start it. The top bar's back
 * action steps back in the web history first and closes the activity once no history is left.
 */
package com.cytavel.chezhu.business

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.cytavel.chezhu.R
import com.cytavel.chezhu.common.gone
import com.cytavel.chezhu.common.isVisible
import com.cytavel.chezhu.common.visible
import com.cytavel.chezhu.hybrid.WebFragment
import com.cytavel.ui.view.HMUITopBar

class WebActivity : AppCompatActivity() {
    companion object {
        const val WEB_URL = "webUrl"
        const val WEB_TITLE = "webTitle"
        fun start(context: Context, webUrl: String, webTitle: String): Intent {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(WEB_URL, webUrl)
            intent.putExtra(WEB_TITLE, webTitle)
            return intent
        }
    }

    /**
     * Assigned in both onCreate paths after the URL check. The top bar click reads it only when
     * tapped, so initView can register the listener before it is set.
     */
    lateinit var webFragment: WebFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val webUrl = intent.getStringExtra(WEB_URL)
        if (TextUtils.isEmpty(webUrl)) {
            // Without a URL there is nothing to load, so the activity closes before the top bar or
            // fragment are set up.
            finish()
            return
        }
        initView()
        // After recreation the fragment manager has already re-added the fragment, so adding
        // another would stack two WebFragments.
        val restored = supportFragmentManager.findFragmentById(R.id.fragment) as? WebFragment
        if (restored != null) {
            webFragment = restored
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        val args = Bundle().apply {
            putString("key_type_h5", webUrl)
        }
        webFragment = WebFragment()
        webFragment.arguments = args
        transaction.add(R.id.fragment, webFragment)
        transaction.commit()
    }

    private fun initView() {
        val webTitle = intent.getStringExtra(WEB_TITLE)
        if (!TextUtils.isEmpty(webTitle)) {
            findViewById<HMUITopBar>(R.id.webTopBar).titleText = webTitle

        }
        findViewById<HMUITopBar>(R.id.webTopBar).setOnLeftClickListener(object :
            HMUITopBar.OnLeftActionClickListener {
            override fun onClick() {
                if (webFragment.webView.canGoBack()) {
                    webFragment.webView.goBack()
                } else {
                    finish()
                }
            }

        })
    }

    fun setNavigationBarVisible(isShow: Boolean) {
        if (isShow) {
            findViewById<FrameLayout>(R.id.topContainer).visible()
        } else {
            findViewById<FrameLayout>(R.id.topContainer).gone()
        }
    }

    /**
     * A null title is ignored, and the title only changes while the top container is visible.
     */
    fun setNavigationBarTitle(title: String?) {
        title ?: return
        findViewById<FrameLayout>(R.id.topContainer)?.apply {
            if (isVisible()) {
                this@WebActivity.findViewById<HMUITopBar>(R.id.webTopBar)?.titleText = title
            }
        }
    }


}
