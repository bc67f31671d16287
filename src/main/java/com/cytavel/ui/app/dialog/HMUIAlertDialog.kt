/*
 * Alert dialog whose whole layout is assembled by an IDialogContentProvider. Each constructor
 * stores the provider and then runs initialize, which inflates the layout, finds the three
 * containers, lets the provider bind them, adds the provider's title, content, buttons and close
 * button, and finally calls layoutViews. All provider view methods therefore run inside the
 * constructor, so the provider's state must be ready before the dialog is created. The inflated
 * view becomes the content view only in show(), and window size and styling are applied after
 * that.
 */
package com.cytavel.ui.app.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.v2.BaseTopicAndButtonAlertDialogProviderV2

/**
 * HMUIAlertDialog 期望被用于提供文本和确认或者取消的弹窗 如系统应用中的 AlertDialog
 */
class HMUIAlertDialog : AlertDialog {

    constructor(context: Context, themeResId: Int, iDialogContentProvider: IDialogContentProvider) : super(
        context,
        themeResId)
    {
        this.contentProvider = iDialogContentProvider
        initialize()
    }

    constructor(context: Context, iDialogContentProvider: IDialogContentProvider) : super(context) {
        this.contentProvider = iDialogContentProvider
        initialize()
    }

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener,
        iDialogContentProvider: IDialogContentProvider
    ) : super(context, cancelable, cancelListener) {
        this.contentProvider = iDialogContentProvider
        initialize()
    }

    private lateinit var topContainer: FrameLayout
    private lateinit var contentContainer: FrameLayout
    private lateinit var bottomContainer: FrameLayout
    private lateinit var rootView: View
    /**
     * Assigned in every constructor before initialize runs, because initialize reads it straight
     * away.
     */
    private var contentProvider: IDialogContentProvider

    private fun initialize() {
        // Inflated without a parent, so the root gets no layout params from a container. It is
        // attached later by setContentView in show().
        val rootLayout = LayoutInflater.from(context).inflate(R.layout.hmui_alert_dialog_layout, null)
        rootView = rootLayout
        bindViews(rootLayout)
        contentProvider.bindContainers(
            context,
            this,
            rootView as RelativeLayout,
            topContainer,
            contentContainer,
            bottomContainer
        )
        addContent(
            rootView as RelativeLayout,
            topContainer,
            contentContainer,
            bottomContainer
        )
        // Touching outside never cancels the dialog. This is set at construction, so a caller can
        // still change it afterwards.
        setCanceledOnTouchOutside(false)
    }

    private fun bindViews(rootLayout: View) {
        // The !! throws NullPointerException if the layout lacks any of the three container ids.
        topContainer= rootLayout.findViewById(R.id.topContainer)!!
        contentContainer= rootLayout.findViewById(R.id.contentContainer)!!
        bottomContainer= rootLayout.findViewById(R.id.bottomContainer)!!
    }

    private fun addContent(
        rootLayout: RelativeLayout,
        topContainerInner: FrameLayout,
        contentContainerInner: FrameLayout,
        bottomContainerInner: FrameLayout
    ) {
        val titleView = contentProvider.getTitleView(context)
        titleView?.apply {
            // A view without its own layout params fills the container's width and wraps its
            // height. A view that has params keeps them.
            if (this.layoutParams == null) {
                topContainerInner.addView(
                    titleView,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            } else {
                topContainerInner.addView(titleView)
            }
        }
        val contentView = contentProvider.getContentView(context)
        contentView?.apply {
            if (this.layoutParams == null) {
                contentContainerInner.addView(
                    contentView,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            } else {
                contentContainerInner.addView(contentView)
            }
        }
        val buttonsView = contentProvider.getButtonsView(context)
        buttonsView?.apply {
            if (this.layoutParams == null) {
                bottomContainerInner.addView(
                    buttonsView,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            } else {
                bottomContainerInner.addView(buttonsView)
            }
        }
        val closeButton = contentProvider.getCloseButton(context)
        closeButton?.apply {
            // The close button goes straight into the RelativeLayout root, so the RelativeLayout
            // rules it carries position it. This click listener replaces any listener the provider
            // set.
            rootLayout.addView(this)
            setOnClickListener {
                dismiss()
            }
        }
        // Runs last, after every view is attached, so the provider can adjust them in place.
        contentProvider.layoutViews(
            context,
            rootLayout,
            titleView,
            contentView,
            buttonsView,
            closeButton
        )
    }

    private fun applyWindowParams() {
        window?.let {
            val layoutParams = it.attributes
            layoutParams.dimAmount = 0.5f
            layoutParams.horizontalMargin = 0f
            val defaultDisplay = it.windowManager.defaultDisplay
            val displayPoint = Point()
            defaultDisplay.getSize(displayPoint)
            // V2 providers get a fixed 320dp width and their own window animation. Other providers
            // get 320dp in landscape, and in portrait the screen width minus 38dp on each side.
            // For example, 1080px at density 3 gives 1080 - 2×114 = 852px.
            if (contentProvider is BaseTopicAndButtonAlertDialogProviderV2) {
                layoutParams.width = it.context.resources.getDimensionPixelSize(R.dimen.hmui_size_320dp)
                it.setWindowAnimations(R.style.dialogWindowAnim2022)
            } else {
                layoutParams.width = if (isPortrait()) {
                    displayPoint.x - it.context.resources.getDimensionPixelSize(R.dimen.hmui_size_38dp) * 2
                } else {
                    it.context.resources.getDimensionPixelSize(R.dimen.hmui_size_320dp)
                }
            }
            it.attributes = layoutParams
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Clearing this flag lets the input method appear for editable views inside the
            // dialog.
            it.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            // A transparent window background, so only the inflated layout's own background is
            // drawn.
            it.setBackgroundDrawable(ColorDrawable(0))
        }
    }

    private fun isPortrait(): Boolean {
        return Configuration.ORIENTATION_PORTRAIT == context.resources.configuration.orientation
    }

    /**
     * find a view of this dialog
     * @param tag view tag
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findViewByTag(tag: String): T? {
        return rootView.findViewWithTag(tag)
    }

    override fun show() {
        super.show()
        // setContentView replaces the content AlertDialog set up in super.show() with the inflated
        // layout. Window params follow so they apply to the shown window.
        setContentView(rootView)
        applyWindowParams()
    }
}
