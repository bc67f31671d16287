/*
 * Shows the outcome of a real-name check from intent extras. A result of 2 (RESULT_CHECKING)
 * selects the in-review title and message, any other value selects the failure ones, and a given
 * title or message replaces either. start also puts isCertStatus, fromNotify, backToFrom and code,
 * which init does not read.
 */
package com.cytavel.userbundle.business.autonym.result

import android.widget.TextView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R

/**
 * The outcome of a real-name check: "autonymResult" 2 in review, 3 failed; "title" and "message"
 * when given replace the standard wording.
 */
class AutonymResultActivity : BaseBackActivity() {

    override fun getContentView(): Int = R.layout.user_activity_autonym_result

    override fun init() {
        super.init()
        // A missing result defaults to 3, so the page falls back to the failure wording.
        val result = intent.getIntExtra(KEY_RESULT, RESULT_FAILED)
        // Example: result 2 with no title extra shows autonym_result_checking, while result 5 with
        // no title extra shows autonym_result_fail.
        val title = intent.getStringExtra(KEY_TITLE)
            ?: getString(if (result == RESULT_CHECKING) R.string.autonym_result_checking else R.string.autonym_result_fail)
        findViewById<TextView>(R.id.autonymResultTitleTv).text = title
        findViewById<TextView>(R.id.autonymResultMessageTv).text = intent.getStringExtra(KEY_MESSAGE)
            ?: getString(if (result == RESULT_CHECKING) R.string.autonym_going_result else R.string.autonym_error)
    }

    companion object {
        const val KEY_RESULT = "autonymResult"
        const val KEY_TITLE = "title"
        const val KEY_MESSAGE = "message"
        const val RESULT_CHECKING = 2
        const val RESULT_FAILED = 3

        /** [result] 2 in review / 3 failed; [certified] 1 when the user was certified before; [code] the API code. */
        @JvmStatic
        @JvmOverloads
        fun start(context: android.content.Context, result: Int, certified: Int, fromNotify: Boolean, backToFrom: Boolean,
                  title: String?, message: String?, code: Int = 0) {
            // A null title or message is still put as an extra; getStringExtra then returns null
            // and init uses the standard wording.
            context.startActivity(android.content.Intent(context, AutonymResultActivity::class.java)
                .putExtra(KEY_RESULT, result).putExtra("isCertStatus", certified).putExtra("fromNotify", fromNotify)
                .putExtra("backToFrom", backToFrom).putExtra(KEY_TITLE, title).putExtra(KEY_MESSAGE, message).putExtra("code", code))
        }
    }
}
