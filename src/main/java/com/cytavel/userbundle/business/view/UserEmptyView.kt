/*
 * Empty-state view that inflates its own layout and forwards taps on its action text to a callback
 * set by the host.
 */
package com.cytavel.userbundle.business.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cytavel.majia.R

class UserEmptyView : FrameLayout {

    var viewClickCallback: UserEmptyView.ViewClickCallback? = null

    private var actionTv: TextView? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
            context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.user_empty_view, this)

        actionTv = findViewById(R.id.actionTv)

        // The callback is read at tap time, so it can be assigned after construction; while it is
        // null, taps are ignored.
        actionTv?.setOnClickListener {
            viewClickCallback?.onClickRefreshBtn()
        }

    }

    interface ViewClickCallback {
        fun onClickRefreshBtn()
    }
}
