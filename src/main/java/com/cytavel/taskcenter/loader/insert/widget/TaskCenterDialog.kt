/*
 * A full-width bottom dialog that hosts one view created elsewhere. newInstance has to be used,
 * because it sets the lateinit view that onCreate reads. Building the dialog directly would make
 * onCreate throw. onCreate wraps the view in a FrameLayout, sets that as content and then adjusts
 * the window: bottom gravity, 50% dim, full width, cancel on outside touch, input method allowed
 * and a transparent background.
 */
package com.cytavel.taskcenter.loader.insert.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.cytavel.majia.R

class TaskCenterDialog constructor(context: Context, themeResId: Int = 0) : AlertDialog(context, themeResId) {

    private lateinit var insertTaskView: View

    companion object {
        fun newInstance(view: View): TaskCenterDialog {
            // The view's own context is used, so the dialog opens in the same context the view was
            // created with.
            return TaskCenterDialog(view.context, R.style.TaskCenter_CustomerBottomDialogStyle).apply {
                this.insertTaskView = view
            }
        }
    }

    private fun showHistoryAnimation() {

        this.setCanceledOnTouchOutside(true)
        val window = window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            val lp = window.attributes
            //背景变暗
            lp.dimAmount = 0.5f
            //不需要间距
            lp.horizontalMargin = 0f
            // Full width together with zero horizontal margin lets the content reach both screen
            // edges.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = lp
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND!!)
            //允许弹窗内弹出输入法
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM!!)
            //去除Window默认背景
            window.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 0))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is installed, which super.onCreate does
        // here, so this line comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val containerParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val view = FrameLayout(context).apply {
            layoutParams = containerParams
            // The same params object is reused for the child, so it also fills the width, wraps
            // its height and sits centred.
            addView(insertTaskView, containerParams)
        }
        setContentView(view)
        showHistoryAnimation()
    }
}
