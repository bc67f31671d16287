/*
 * Hosts a WebFragment for the verification page and reports the page's outcome to the caller's
 * listener when the screen is destroyed. The listener cannot travel in an Intent, so start() keeps
 * it in a static map under a timestamp key and passes only the key. init() reads the key back, and
 * onDestroy() calls the listener and removes it from the map. authResult is set from outside, by
 * the hybrid service, just before it finishes the activity.
 */
package com.cytavel.identityverify.activity

import android.content.Context
import android.content.Intent
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.web.WebFragment
import com.cytavel.identityverify.IdentityVerifyListener
import com.cytavel.identityverify.model.IdentityAuthResult
import com.cytavel.majia.R

class IdentityVerifyActivity : BaseBackActivity() {
    var authResult: IdentityAuthResult? = null
    private var currentListenerKey: Long? = null
    private var webFragment: WebFragment? = null

    override fun getContentView(): Int {
        return R.layout.identity_activity_verify
    }

    override fun init() {
        super.init()
        // When no listener was given, the extra is absent and the key becomes -1. No map entry has
        // that key, so onDestroy notifies no one.
        currentListenerKey = intent.getLongExtra(LISTENER_KEY_EXTRA, -1)
        if (webFragment == null) {
            webFragment = WebFragment.newInstance(intent.extras)
        }
        webFragment?.setProgressVisible(false)
        // commitNow attaches the fragment before init returns. Allowing state loss lets the commit
        // run even after the activity's state has been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.web_container, webFragment!!)
            .commitNowAllowingStateLoss()
    }

    override fun onBackPressed() {
        // The fragment handles Back first. The activity closes only when handleOnBack returns
        // false.
        if (webFragment?.isAdded == true && webFragment!!.handleOnBack()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Success means the page's authResult equals "success", ignoring case. A missing result,
        // such as when the user leaves with Back, calls onFail with a null token.
        if (authResult != null && authResult?.authResult?.lowercase() == "success") {
            listeners[currentListenerKey]?.onSuccess(authResult?.authToken)
        } else {
            listeners[currentListenerKey]?.onFail(authResult?.authToken)
        }
        listeners.remove(currentListenerKey)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // When the activity is reused, the new extras go to the fragment already shown instead of
        // to a new fragment.
        webFragment?.processBundle(intent.extras)
    }

    companion object {
        private const val URL_EXTRA = "url"
        private const val LISTENER_KEY_EXTRA = "listenerKey"

        private var listeners: HashMap<Long, IdentityVerifyListener> = HashMap()

        @JvmStatic
        fun start(
            context: Context,
            url: String,
            listener: IdentityVerifyListener? = null
        ) {
            val intent = Intent(context, IdentityVerifyActivity::class.java)
            intent.putExtra(URL_EXTRA, url)
            if (listener != null) {
                val key = System.currentTimeMillis()
                listeners[key] = listener
                intent.putExtra(LISTENER_KEY_EXTRA, key)
            }
            context.startActivity(intent)
        }
    }
}
