package com.cytavel.userbundle.business.unreadmessage.view

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.majia.R

/** The message list when it has no message: a note and a reload button ([tvReloadView]). */
class EmptyView(context: Context?) : LinearLayout(context) {
    val tvReloadView: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(TextView(context).apply { setText(R.string.user_str_msg_empty) })
        tvReloadView = TextView(context).apply { setText(R.string.user_str_msg_reload) }
        addView(tvReloadView)
    }
}
