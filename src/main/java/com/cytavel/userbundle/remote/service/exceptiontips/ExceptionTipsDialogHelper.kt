/*
 * Builds the view for an exception-tips dialog. The layout is inflated lazily on first use.
 * buildDialogView then fills the title and content text and measures the whole layout against the
 * screen size. When the layout is taller than 30% of the screen height, the content scroll area
 * gets a fixed height so the extra text scrolls instead of growing the dialog. The caller shows
 * the returned view.
 */
package com.cytavel.userbundle.remote.service.exceptiontips

import android.app.Activity
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.userbundle.business.versionupdate.view.CustomNestedScrollView

class ExceptionTipsDialogHelper constructor(private val activity: Activity) {


    private val dialogView by lazy {
        LayoutInflater.from(activity).inflate(R.layout.user_dialog_exception_tips, null)
    }

    private val titleTv by lazy {
        dialogView.findViewById<TextView>(R.id.titleTv)
    }

    private val dialogRl by lazy {
        dialogView.findViewById<RelativeLayout>(R.id.dialogRl)
    }

    private val contentScroll by lazy {
        dialogView.findViewById<CustomNestedScrollView>(R.id.contentScro)
    }

    private val contentTv by lazy {
        dialogView.findViewById<TextView>(R.id.contentTv)
    }

    private val btnTv by lazy {
        dialogView.findViewById<TextView>(R.id.btnTv)
    }

    private val screenPoint by lazy {
        Point()
    }

    private var titleOffsetHeight = 0
    private var contentOffsetHeight = 0

    /**
     * Height a view takes inside the RelativeLayout, including its top and bottom margins. GONE
     * views and views without RelativeLayout params count as 0. It reads measuredHeight, so it
     * only gives real values after dialogRl.measure has run.
     */
    private fun measureViewHeight(view: View): Int {
        return if (view.visibility != View.GONE && view.layoutParams is RelativeLayout.LayoutParams) {
            val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
            view.measuredHeight + layoutParams.bottomMargin + layoutParams.topMargin
        } else
            0
    }

    private fun adjustContentHeight() {
        val windowManager = activity.windowManager
        val defaultDisplay = windowManager.defaultDisplay
        defaultDisplay.getSize(screenPoint)

        // These two fields hold AT_MOST measure specs built from the screen width and height, and
        // they are passed straight to measure.
        titleOffsetHeight = View.MeasureSpec.makeMeasureSpec(screenPoint.x, View.MeasureSpec.AT_MOST)
        contentOffsetHeight = View.MeasureSpec.makeMeasureSpec(screenPoint.y, View.MeasureSpec.AT_MOST)

        dialogRl.measure(titleOffsetHeight, contentOffsetHeight)

        val measuredHeight = dialogRl.measuredHeight
        val maxHeight = (0.3 * screenPoint.y).toInt()
        // Example: a screen height of 2000 gives maxHeight 600; with a title of 80 and a button of
        // 120 (margins included), the scroll area is set to 400.
        if (measuredHeight > maxHeight) {
            //超出部分用滚动白框
            val itemHeight = maxHeight - measureViewHeight(titleTv) - measureViewHeight(btnTv)
            contentScroll.layoutParams.height = itemHeight
        }
    }

    /**
     * 生成异常提示弹框
     */
    fun buildDialogView(title: String, content: String): View {

        contentTv.text = content
        titleTv.text = title

        adjustContentHeight()

        return dialogView
    }
}
