/*
 * A seek bar that drops every touch unless mTouchEnable is true. It starts false, so the bar only
 * displays progress until a caller enables touch.
 */
package com.cytavel.userbundle.business.traveldata.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatSeekBar

class SeekBar @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle) : AppCompatSeekBar(context, attrs, defStyleAttr) {
    var mTouchEnable = false
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return if (mTouchEnable) {
            super.dispatchTouchEvent(event)
        } else false
    }
}
