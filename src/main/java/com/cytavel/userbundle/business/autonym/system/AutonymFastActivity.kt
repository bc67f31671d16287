/*
 * Hosts the real-name form and hands its work to AutonymPresenterImpl. init registers the page
 * with AutonymStackManager so the flow can close it, passes all intent extras to the presenter
 * once, and wires the submit and manual-certification buttons. The presenter then calls back
 * through View to set the title, show the earlier identity, hide the manual option or close the
 * page. AutonymActivity inherits all of this.
 */
package com.cytavel.userbundle.business.autonym.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.autonym.AutonymStackManager
import com.cytavel.userbundle.business.autonym.system.presenter.AutonymPresenter
import com.cytavel.userbundle.business.autonym.system.presenter.AutonymPresenterImpl

/**
 * The real-name form (routes /user/autonymfast and /certification): name and ID number checked by
 * the system, or handed to manual certification. Extras: openType, isCertStatus, callbackKey,
 * realName/idCard (rename), desUrl, source, showPlatformHint.
 */
open class AutonymFastActivity : BaseBackActivity(), AutonymPresenter.View {

    /**
     * Lazy, so it is first created in init, once the activity exists.
     */
    private val presenter: AutonymPresenter by lazy { AutonymPresenterImpl(this, this) }

    override fun getContentView(): Int = R.layout.user_activity_autonym_fast

    override fun isTintStatusBar(): Boolean = true

    override fun init() {
        super.init()
        setPresenter(presenter)
        // Registered before initData, so finishAll also closes this page when the flow ends.
        AutonymStackManager.getInstance().addActivity(this)
        // When an extra is absent, openType is 0, isCertStatus is false, showPlatformHint is true
        // and the string values stay null.
        presenter.initData(
            intent.getIntExtra("openType", OPEN_TYPE_DEFAULT),
            intent.getBooleanExtra("isCertStatus", false),
            intent.getStringExtra("callbackKey"),
            intent.getStringExtra("realName"),
            intent.getStringExtra("idCard"),
            intent.getStringExtra("desUrl"),
            intent.getStringExtra("source"),
            intent.getBooleanExtra("showPlatformHint", true)
        )
        findViewById<View>(R.id.autonym_confirm_tv).setOnClickListener {
            // Both fields are trimmed, so input made only of spaces arrives as an empty string.
            presenter.onAutonymSubmit(
                findViewById<EditText>(R.id.nameEdt).text.toString().trim(),
                findViewById<EditText>(R.id.idCardEdt).text.toString().trim()
            )
        }
        findViewById<View>(R.id.person_autonym).setOnClickListener { presenter.onPersonAutonym() }
    }

    override fun setFirstAutonym(first: Boolean) {
        // first = true shows the first-time title; otherwise the modify title is shown.
        findViewById<TextView>(R.id.autonym_title_tv).setText(if (first) R.string.autonym_title_first else R.string.autonym_title_modify)
    }

    override fun showOriginalInfo(realName: String?, id: String?) {
        findViewById<TextView>(R.id.autonym_original_tv).apply {
            visibility = View.VISIBLE
            text = getString(R.string.autonym_original_info, realName.orEmpty(), id.orEmpty())
        }
    }

    override fun showOldCheckMode() {
        // Hides the manual-certification entry, leaving only the system check.
        findViewById<View>(R.id.person_autonym).visibility = View.GONE
    }

    override fun closePage() = finish()

    companion object {
        // Used when no openType extra is given. The other open types run from 1001 to 1006, and
        // DEFAULT_MODE_VALUE is the same 1001 as OPEN_TYPE_NOTIFY.
        const val OPEN_TYPE_DEFAULT = 0
        /** Opened to be told the result (the result broadcast is sent). */
        const val OPEN_TYPE_NOTIFY = 1001
        const val DEFAULT_MODE_VALUE = OPEN_TYPE_NOTIFY
        const val OPEN_TYPE_CERT_STATUS = 1002
        const val OPEN_TYPE_MODIFY = 1003
        const val OPEN_TYPE_RENAME = 1004
        const val OPEN_TYPE_OLD = 1005
        const val AUTONYM_RESET = 1006

        // The bundle's entries, if any, become the extras that init reads.
        @JvmStatic
        fun start(context: Context, bundle: Bundle? = null) {
            val intent = Intent(context, AutonymFastActivity::class.java)
            bundle?.let { intent.putExtras(it) }
            context.startActivity(intent)
        }
    }
}
