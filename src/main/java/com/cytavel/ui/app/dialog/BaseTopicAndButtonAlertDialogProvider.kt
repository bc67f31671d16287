/*
 * Builds the title, button row and optional close icon of an alert dialog from one mutable
 * AlertParams object. The nested Builder fills those params with defaults in its init block, and
 * subclasses turn them into a dialog in create(). The dialog calls bindContainers before any view
 * factory, because tagView, findViewByTag and the button click handlers read the dialog and
 * rootView fields it sets. The factories also read the lateinit alertParams field, so a subclass
 * must assign it before the dialog asks for views.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytavel.majia.R
import com.cytavel.ui.util.HMUIViewHelper
import com.cytavel.ui.widget.HMUIButton
import com.cytavel.ui.app.dialog.IDialogContentProvider.ButtonParams
import com.cytavel.ui.app.dialog.v2.widget.HMUIFillButtonV2 as HMUIFillButton
import com.cytavel.ui.app.dialog.v2.widget.HMUIStrokeButtonV2 as HMUIStrokeButton

/**
 * BaseTopicAndButtonAlertDialogProvider 上有标题和button。
 * If you have the topic and buttons, you should extend this to get the [Builder].
 * @see com.cytavel.ui.app.dialog.HMUIAlertDialog
 */
abstract class BaseTopicAndButtonAlertDialogProvider : IDialogContentProvider {
    abstract class Builder(private val context: Context) {
        /**
         * Stays null until the first getAlertParams call, so the createAlertParams override
         * decides which AlertParams type backs this builder.
         */
        private var alertParams: AlertParams? = null
        /**
         * Called at most once per builder, from getAlertParams. Its first call happens during this
         * class's init, before a subclass's own properties are initialized, so an override must
         * not read them.
         */
        open fun createAlertParams(): AlertParams {
            return AlertParams()
        }

        /**
         * Defaults are applied at construction: title size 18sp in pixels, title padding 24dp on
         * the top and sides with none at the bottom, and button-row padding of 16dp on the sides
         * and 24dp at the bottom. Later setter calls overwrite them.
         */
        init {
            getAlertParams().titleTextSize =
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_18sp)
            setTitlePadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                0
            )
            setButtonPadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp),
                0,
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp)
            )
        }

        /**
         * Buttons keep insertion order. The first button added becomes "tag_button_1" in
         * getButtonsView.
         */
        open fun addButton(hmuiButton: ButtonParams): Builder {
            getAlertParams().buttons.add(hmuiButton)
            return this
        }

        /**
         * Unlike the other setters, this and setTitlePadding return Unit, so they cannot be
         * chained.
         */
        fun setButtonPadding(left: Int, top: Int, right: Int, bottom: Int) {
            getAlertParams().paddingLeft = left
            getAlertParams().paddingTop = top
            getAlertParams().paddingRight = right
            getAlertParams().paddingBottom = bottom
        }

        fun setTitlePadding(left: Int, top: Int, right: Int, bottom: Int) {
            getAlertParams().titlePaddingLeft = left
            getAlertParams().titlePaddingTop = top
            getAlertParams().titlePaddingRight = right
            getAlertParams().titlePaddingBottom = bottom
        }

        open fun setShowCloseButton(showCloseButton: Boolean): Builder {
            getAlertParams().showCloseButton = showCloseButton
            return this
        }

        abstract fun create(): HMUIAlertDialog

        fun getContext(): Context {
            return context
        }

        open fun setTitle(charSequence: CharSequence): Builder {
            getAlertParams().title = charSequence
            return this
        }

        open fun setCancelable(cancelable: Boolean): Builder {
            getAlertParams().cancelable = cancelable
            return this
        }

        protected fun getAlertParams(): AlertParams {
            if (alertParams == null) {
                alertParams = createAlertParams()
            }
            // The cast cannot fail, since the field was assigned just above if it was null.
            return alertParams as AlertParams
        }

        /**
         * Expected to be LinearLayout.HORIZONTAL or VERTICAL. getButtonsView sets no margins for
         * any other value.
         */
        open fun setOrientation(orientation: Int): Builder {
            getAlertParams().orientation = orientation
            return this
        }
    }

    /**
     * Plain value holder shared by the builder and the provider. By default buttons stack
     * vertically, clicks auto-dismiss and the dialog is cancelable.
     */
    open class AlertParams {
        var title: CharSequence? = null
        /**
         * Pixels, because getTitleView applies it with COMPLEX_UNIT_PX.
         */
        var titleTextSize: Int = 0
        /**
         * These four paddings apply to the LinearLayout that holds the buttons.
         */
        var paddingLeft = 0
        var paddingRight = 0
        var paddingTop = 0
        var paddingBottom = 0
        //is show close button
        var showCloseButton = false
        var orientation: Int = LinearLayout.VERTICAL
        //is auto dismiss
        var autoDismiss = true
        //title padding
        var titlePaddingLeft = 0
        var titlePaddingRight = 0
        var titlePaddingTop = 0
        var titlePaddingBottom = 0
        //is cancelable
        var cancelable = true
        //buttons
        val buttons = ArrayList<ButtonParams>()

        companion object {
            @JvmStatic
            fun noOp() {
            }
        }
    }

    /**
     * Set by bindContainers. Reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var topContainer: ViewGroup
    protected lateinit var contentContainer: ViewGroup
    protected lateinit var bottomContainer: ViewGroup
    /**
     * Not assigned in this class. A subclass must set it before HMUIAlertDialog calls
     * getTitleView, getButtonsView or getCloseButton.
     */
    protected lateinit var alertParams: AlertParams
    protected lateinit var dialog: HMUIAlertDialog
    protected lateinit var rootView: ViewGroup

    private fun makeButton(
        context: Context,
        builderParams: ButtonParams
    ): HMUIButton {
        // Type 0 gives a fill button and 1 a stroke button. Any other type throws, but only when
        // the buttons view is built, not when addButton is called.
        val btn = when (builderParams.type) {
            0 -> {
                HMUIFillButton(context)
            }
            1 -> {
                HMUIStrokeButton(context)
            }
            else -> {
                throw IllegalArgumentException("unknown button type -> ${builderParams.type}")
            }
        }
        btn.text = builderParams.text
        val listener = builderParams.listener
        // The caller's listener runs first, then the dialog is dismissed. autoDismiss is read at
        // click time, not when the button is made.
        btn.setOnClickListener { clickedView ->
            listener?.onClick(clickedView)
            if (alertParams.autoDismiss) {
                dialog.dismiss()
            }
        }
        return btn
    }

    // vertical layout: every button but the first gets a top margin
    private fun setVerticalMargin(
        params: LinearLayout.LayoutParams,
        topMargin: Int,
        index: Int,
        firstIndex: Int
    ) {
        // With three vertical buttons and an 8dp margin, buttons 2 and 3 each get 8dp on top,
        // giving an 8dp gap between neighbours and none above the first.
        if (index != firstIndex) {
            params.topMargin = topMargin
        }
    }

    // horizontal layout: a single button gets no margin, the others are spaced on their inner sides
    private fun setHorizontalMargin(
        params: LinearLayout.LayoutParams,
        index: Int,
        firstIndex: Int,
        lastIndex: Int,
        size: Int,
        margin: Int
    ) {
        // With three horizontal buttons and margin m: button 1 gets right m, button 2 gets left
        // and right m, and button 3 gets left m. Neighbours end up 2m apart and the outer edges
        // get nothing. A lone button gets no margin.
        if (size == 1) {
            return
        }
        if (index == firstIndex) {
            params.rightMargin = margin
            return
        }
        params.leftMargin = margin
        if (index == lastIndex) {
            return
        }
        params.rightMargin = margin
    }

    /**
     * The base supplies no body. Subclasses override this to fill the content container.
     */
    override fun getContentView(context: Context): View? {
        return null
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : View?> findViewByTag(tag: String): T? {
        return rootView.findViewWithTag<T?>(tag)
    }

    override fun layoutViews(
        context: Context,
        rootView: RelativeLayout,
        topView: View?,
        contentView: View?,
        buttonsView: View?,
        bottomView: View?
    ) {
        // HMUIAlertDialog passes the close button as bottomView. When it exists, the title view
        // gets 24dp padding on the top and sides, replacing the builder's title padding, and the
        // close button's touch area is enlarged.
        if (bottomView != null) {
            topView?.setPadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                0
            )
            HMUIViewHelper.hmuiAddTouchExpandBoundary(bottomView, 20)
        }
    }

    override fun bindContainers(
        context: Context,
        dialog: HMUIAlertDialog,
        rootView: RelativeLayout,
        topContainer: FrameLayout,
        contentContainer: FrameLayout,
        bottomContainer: FrameLayout
    ) {
        this.dialog = dialog
        this.rootView = rootView
        // The FrameLayout parameters are not used. The same ids are looked up again in rootView,
        // which is the layout HMUIAlertDialog inflated those containers from.
        this.topContainer = rootView.findViewById(R.id.topContainer)
        this.contentContainer = rootView.findViewById(R.id.contentContainer)
        this.bottomContainer = rootView.findViewById(R.id.bottomContainer)
    }

    /**
     * The string tag makes the view reachable through findViewByTag. Storing the dialog under
     * hmui_tag_dialog lets code holding only the view reach its dialog, so dialog must be bound
     * first.
     */
    protected fun tagView(childView: View, tag: String) {
        childView.tag = tag
        childView.setTag(R.id.hmui_tag_dialog, dialog)
    }

    override fun getCloseButton(context: Context): View? {
        return if (alertParams.showCloseButton) {
            val closeButton = ImageView(context)
            closeButton.setImageResource(R.drawable.hmui_dialog_pop_icon_close)
            tagView(closeButton, "tag_button_close")
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.addRule(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) RelativeLayout.ALIGN_PARENT_END else RelativeLayout.ALIGN_PARENT_RIGHT)
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.rightMargin =
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp)
            params.topMargin =
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp)
            closeButton.layoutParams = params
            closeButton
        } else {
            null
        }
    }

    override fun getButtonsView(context: Context): View? {
        // With no buttons, no view is returned and the bottom container stays empty.
        if (alertParams.buttons.isEmpty()) {
            return null
        }
        val view = LinearLayout(context)
        view.setPadding(
            alertParams.paddingLeft, alertParams.paddingTop, alertParams.paddingRight, alertParams.paddingBottom
        )
        view.orientation = alertParams.orientation
        // 8dp is the full gap between vertical buttons. Horizontal buttons take half of it per
        // side, so neighbours are also 8dp apart. Integer division drops an odd pixel, for example
        // 21px gives 10px per side.
        val marginHalfOfTwoView =
            view.resources.getDimensionPixelSize(R.dimen.hmui_size_8dp)
        val minimunMargin =
            marginHalfOfTwoView / 2
        val size = alertParams.buttons.size
        val lastIndex = alertParams.buttons.lastIndex
        alertParams.buttons.forEachIndexed { index, buttonParams ->
            val addView = makeButton(context, buttonParams)
            tagView(addView, "tag_button_" + (index + 1))
            // Each button is 48dp tall. With weight 1, horizontal buttons share the row width
            // equally.
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_48dp)
            )
            params.weight = 1f
            when (view.orientation) {
                LinearLayout.HORIZONTAL -> {
                    setHorizontalMargin(params, index, 0, lastIndex, size, minimunMargin)
                }
                LinearLayout.VERTICAL -> {
                    setVerticalMargin(params, marginHalfOfTwoView, index, 0)
                }
            }
            view.addView(addView, params)
        }
        return view
    }

    override fun getTitleView(context: Context): View? {
        // A null or empty title yields no title view at all.
        if (alertParams.title.isNullOrEmpty()) {
            return null;
        }
        val title = TextView(context)
        tagView(title, "tag_title_text_view")
        title.setPadding(
            alertParams.titlePaddingLeft,
            alertParams.titlePaddingTop,
            alertParams.titlePaddingRight,
            alertParams.titlePaddingBottom
        )
        title.text = alertParams.title
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, alertParams.titleTextSize.toFloat())
        title.setTextColor(Color.parseColor("#242729"))
        title.gravity = Gravity.CENTER
        return title
    }
}
