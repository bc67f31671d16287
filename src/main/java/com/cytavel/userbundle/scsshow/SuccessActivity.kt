/*
 * Shows the title and message of a SuccessInfo passed in the intent. start builds that intent and
 * opens the page.
 */
package com.cytavel.userbundle.scsshow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.scsshow.model.entity.SuccessInfo

/** A page that reports a finished step: the [SuccessInfo] title and message. */
class SuccessActivity : BaseBackActivity() {

    override fun getContentView(): Int = R.layout.user_activity_success

    override fun init() {
        super.init()
        // Without a SuccessInfo extra, the page keeps its layout's default texts.
        val info = intent.getSerializableExtra(KEY_SUCCESS_INFO) as? SuccessInfo ?: return
        topBar?.setTitle(info.title)
        findViewById<TextView>(R.id.successTitleTv).text = info.title
        findViewById<TextView>(R.id.successMessageTv).apply {
            text = info.message
            // A messageColor of 0 keeps the layout's own text color.
            if (info.messageColor != 0) setTextColor(info.messageColor)
        }
    }

    companion object {
        const val KEY_SUCCESS_INFO = "successInfo"

        @JvmStatic
        fun start(context: Context, info: SuccessInfo) {
            val intent = Intent(context, SuccessActivity::class.java).putExtra(KEY_SUCCESS_INFO, info)
            // Starting from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK, or
            // startActivity throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
