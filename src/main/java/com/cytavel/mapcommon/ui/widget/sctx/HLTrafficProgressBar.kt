/*
 * Moves the cursor of the TMC bar view inside the inherited traffic progress bar to a given
 * remaining length, then redraws it.
 */
package com.cytavel.mapcommon.ui.widget.sctx

import android.content.Context
import android.util.AttributeSet

import com.cytavel.majia.R
import com.cytavel.vehicle.middle.amap.navi.view.TmcBarView
import com.cytavel.vehicle.middle.amap.navi.view.TrafficProgressBar

class HLTrafficProgressBar constructor(context: Context, attrs: AttributeSet? = null) : TrafficProgressBar(context, attrs) {

    /**
     * 设置进度
     */
    fun setCursorPos(retainLength: Int) {
        try {
            // The child view is looked up by id on every call; any throwable, including a missing
            // view, is caught below and only printed.
            val view = findViewById<TmcBarView>(R.id.navi_sdk_apiTmcBarView)
            view.setCursorPos(retainLength)
            // Requests a redraw so the new cursor position appears.
            view.invalidate()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
