/*
 * Base AlertDialog: a subclass builds the content view, and this class styles the window with
 * gravity, a half dim, a transparent background and an optional width inset. onCreate runs
 * initViews, sets the view, applies the window settings, then calls setupDialogConfig and
 * initParams in that order. Every show overload ends in show(), which notifies the listener before
 * the window appears. dismiss notifies it after the window closes.
 */
package com.cytavel.advertbundle.operationdialog.basedialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager

/**
 * A themeResId of 0 falls back to CustomDialogStyle.
 */
abstract class ActionBaseDialog(
    private var gravity: Int,
    private var isWidth: Boolean,
    context: Context,
    themeResId: Int = 0) : AlertDialog(context, if(themeResId == 0) com.cytavel.majia.R.style.CustomDialogStyle else themeResId) {

    /**
     * The subclass hook is resolved on the first show or dismiss and is called only once.
     */
    private val adDialogChangedListener: AdDialogChangedListener? by lazy {
        getDialogChangedListener()
    }

    protected abstract fun getDialogChangedListener(): AdDialogChangedListener?

    protected var rootView: View? = null

    protected abstract fun initViews(): View?

    protected abstract fun initParams()

    protected abstract fun setupDialogConfig(dialog: Dialog?)

    private fun showHistoryAnimation() {
        val window = window
        window?.apply {
            setGravity(gravity)
            val params = attributes
            val dimAmountActual = 0.5f
            params.dimAmount = dimAmountActual
            params.horizontalMargin = 0f
            if(isWidth) {
                // Width is the screen width minus the 38dp dimension on each side. For example,
                // 1080px with a 114px dimension gives 852px. When isWidth is false, the width is
                // left unchanged.
                params.width = context.resources.displayMetrics.widthPixels - context.resources.getDimensionPixelSize(com.cytavel.majia.R.dimen.hmui_size_38dp) * 2
            }
            attributes = params
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Clearing this flag lets an input field in the custom view bring up the soft
            // keyboard.
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            setBackgroundDrawable(ColorDrawable(0))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(1)
        window?.setBackgroundDrawable(ColorDrawable(0))
        rootView = initViews()
        rootView?.apply {
            setContentView(this)
            this@ActionBaseDialog.rootView?.background = ColorDrawable(0)
        }
        showHistoryAnimation()
        setupDialogConfig(this)
        initParams()
    }

    override fun show() {
        adDialogChangedListener?.onShow()
        super.show()
    }

    fun show(context: Context) {
        if(context is Activity) {
            // Showing is skipped while the Activity is finishing, because its window can no longer
            // host a dialog.
            if (false == context.isFinishing) {
                show()
            }
        } else {
            show()
        }
    }

    open fun show(manager: FragmentManager) {
        return show(manager, null)
    }

    /** 可继承 */
    open fun show(manager: FragmentManager, tag: String?) {
        // The tag is not used here. The manager is only checked for being destroyed before showing
        // on this dialog's own context.
        if (false == manager.isDestroyed) {
            show(context)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The listener is told only after the window has been dismissed.
        adDialogChangedListener?.onDismiss()
    }
}
