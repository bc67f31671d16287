/*
 * Shows a supplied ad view in a centred, dimmed dialog with a close button. newInstance stores the
 * width, view and tag, then calls create(), which runs onCreate. onCreate inflates the container,
 * attaches the view and close handler, and then showHistoryAnimation sizes and styles the window.
 * The fields must be set before create(), because onCreate reads the lateinit view.
 */
package com.cytavel.ads.widget.insert.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import com.cytavel.ads.base.view.RatioFrameLayout
import com.cytavel.ads.ext.OnLazyClickListener
import com.cytavel.majia.R

/**
 * 插屏广告弹窗视图
 */
@Deprecated("", ReplaceWith("HBInsertAdView"))
class HBAdvertDialog(context: Context, themeResId: Int = 0) : AlertDialog(context, themeResId) {

    companion object {

        fun newInstance(view: View, width: Int, tag: String?): HBAdvertDialog {
            val advertDialog = HBAdvertDialog(view.context, R.style.CustomDialogStyle)
            advertDialog.width = width
            advertDialog.insertAdView = view
            advertDialog.dialogTag = tag
            advertDialog.create()
            return advertDialog
        }
    }

    private lateinit var insertAdView: View

    /**
     * Window width applied in showHistoryAnimation; it stays 0 unless newInstance sets it.
     */
    private var width: Int = 0

    private var dialogTag: String? = null

    private fun showHistoryAnimation() {
        setCanceledOnTouchOutside(true)

        //设置宽度
        window?.run {
            setGravity(Gravity.CENTER)
            attributes.run {
                dimAmount = 0.5f
                horizontalMargin = 0f
                width = this@HBAdvertDialog.width
                // Assigns the edited params back to the window, which applies attribute changes on
                // this set call.
                window?.attributes = this
            }
            // dimAmount only takes effect while this flag is set.
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 0))  //去除背景白边
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before super.onCreate and setContentView add content,
        // or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val dialogView = View.inflate(context, R.layout.hb_ad_dialog_container, null)
        setContentView(dialogView)
        insertAdView.let { historyForumView ->
            if (historyForumView.parent == null) {
                val adContentView: RatioFrameLayout = dialogView.findViewById(R.id.hbDialogLayout)
                adContentView.addView(historyForumView)
                val actionDialogClose: AppCompatImageView = dialogView.findViewById(R.id.actionDialogClose)
                actionDialogClose.setOnClickListener(object : OnLazyClickListener {
                    override fun onLazyClick(view: View) {
                        dismiss()
                    }
                })
            }
        }
        showHistoryAnimation()
    }
}
