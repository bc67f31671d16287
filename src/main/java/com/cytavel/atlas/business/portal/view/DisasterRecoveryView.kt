/*
 * Shows a placeholder panel that stands in for a failed home screen and offers to recover or skip.
 * The init block inflates the layout into this vertical LinearLayout. displayCrashed then fills in
 * the error icon and texts and wires both buttons to onClickRecover, which the host must set to
 * hear about the choice.
 */
package com.cytavel.atlas.business.portal.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.getResColor
import com.cytavel.support.kotlin.extensions.getResString

/**
 * 适用于主页垮掉后恢复引导的占位提示
 */
class DisasterRecoveryView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.app_disaster_recovery, this)
        orientation = VERTICAL
        setBackgroundColor(getResColor(R.color.app_color_F0F3F5))
    }

    fun displayCrashed() {
        findViewById<ImageView>(R.id.crashStatusIv).setImageResource(R.drawable.app_icon_error_crush_regular)
        findViewById<TextView>(R.id.crashTitleTv).text = getResString(R.string.app_str_crash_title)
        findViewById<TextView>(R.id.crashDescTv).text = getResString(R.string.app_str_crash_desc)
        findViewById<TextView>(R.id.crashActionTv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.crashActionTv).setOnClickListener { onClickRecover?.invoke(true) }
        // Skipping hides this view before reporting false, while the recover action reports true
        // and leaves hiding to the listener.
        findViewById<TextView>(R.id.notDoRecover).setOnClickListener { visibility = View.GONE; onClickRecover?.invoke(false) }
    }

    var onClickRecover: ((Boolean) -> Unit)? = null
}
