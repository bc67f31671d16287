/*
 * Builds the content of an HMUIAlertDialog from an AlertParams object: an optional bold, centred
 * title, an optional close icon, and a row or column of fill or stroke buttons. A Builder subclass
 * fills AlertParams through chained setters, and its build() returns the dialog. Subclasses must
 * assign alertParams, and bindContainers must run before any view is created, because tagView
 * reads the lateinit dialog. Each created view is tagged with a string so that findViewByTag can
 * find it later under rootView.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.graphics.Typeface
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
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.ui.app.dialog.v2.widget.HMUIFillButtonV2
import com.cytavel.ui.app.dialog.v2.widget.HMUIStrokeButtonV2
import com.cytavel.ui.util.HMUIConstant
import com.cytavel.ui.util.HMUIViewHelper
import com.cytavel.ui.widget.HMUIButton
import org.jetbrains.anko.DimensionsKt

abstract class BaseTopicAndButtonAlertDialogProviderV2 : IDialogContentProvider {

    protected lateinit var alertParams: AlertParams
    protected lateinit var dialog: HMUIAlertDialog
    protected lateinit var rootView: ViewGroup
    protected lateinit var topContainer: ViewGroup
    protected lateinit var contentContainer: ViewGroup
    protected lateinit var bottomContainer: ViewGroup

    override fun applyLayoutPadding(
        context: Context,
        rootView: RelativeLayout,
        topView: View?,
        titleView: View?,
        contentView: View?,
        buttonGroup: View?
    ) {
        // Nothing happens without a button group: the top view's padding and the group's touch
        // expansion of 20 are applied only when buttonGroup is non-null.
        buttonGroup?.let {
            topView?.setPadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_28dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_28dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_28dp),
                0
            )
            HMUIViewHelper.hmuiAddTouchExpandBoundary(it, 20)
        }
    }

    override fun createTopView(context: Context): View? {
        return null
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
        // The containers are looked up by id in rootView instead of being taken from the
        // parameters. The !! makes a missing id fail here with a NullPointerException.
        this.topContainer = rootView.findViewById(R.id.topContainer)!!
        this.contentContainer = rootView.findViewById(R.id.contentContainer)!!
        this.bottomContainer = rootView.findViewById(R.id.bottomContainer)!!
        // Reads alertParams, so a subclass must have assigned it before the dialog binds its
        // containers.
        rootView.setBackgroundResource(alertParams.dialogStyle)
        dialog.setCancelable(alertParams.cancelable)
    }

    override fun createTitleView(context: Context): View? {
        // A null or empty title gives no title view at all, rather than an empty TextView.
        if (alertParams.title.isNullOrEmpty()) {
            return null
        }
        return TextView(context).apply {
            tagView(this, "tag_title_text_view")
            setPadding(
                alertParams.titlePaddingLeft, alertParams.titlePaddingTop,
                alertParams.titlePaddingRight, alertParams.titlePaddingBottom
            )
            text = alertParams.title
            // titleTextSize is already in pixels. The Builder's init fills it from the
            // hmui_size_18sp dimension.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, alertParams.titleTextSize.toFloat())
            setTextColor(ContextCompat.getColor(context, R.color.hmui_color_gray_1))
            this.gravity = Gravity.CENTER
            this.paint.isFakeBoldText = true
        }
    }

    protected fun tagView(view: View, tag: String) {
        view.tag = tag
        // The keyed tag stores the owning dialog with the view. dialog is lateinit, so calling
        // this before bindContainers throws UninitializedPropertyAccessException.
        view.setTag(R.id.hmui_tag_dialog, dialog)
    }

    override fun createCloseButton(context: Context): View? {
        if (alertParams.showCloseButton) {
            val closeIconView = ImageView(context).apply {
                setImageResource(R.drawable.hmui_dialog_pop_icon_close)
                tagView(this, "tag_button_close")
                val lp = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // ALIGN_PARENT_END exists only from API 17. Older devices fall back to
                // ALIGN_PARENT_RIGHT.
                lp.addRule(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        RelativeLayout.ALIGN_PARENT_END
                    else
                        RelativeLayout.ALIGN_PARENT_RIGHT
                )
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                lp.rightMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp)
                lp.topMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp)
                layoutParams = lp
            }
            return closeIconView
        }
        return null
    }

    override fun createButtonGroup(context: Context): View? {
        // An empty button list means no button group view, so applyLayoutPadding skips its padding
        // work.
        if (alertParams.buttons.isEmpty()) {
            return null
        }

        val buttonGroupLayout = LinearLayout(context)
        buttonGroupLayout.setPadding(
            alertParams.paddingLeft, alertParams.paddingTop,
            alertParams.paddingRight, alertParams.paddingBottom
        )
        buttonGroupLayout.orientation = alertParams.orientation
        // Stacked buttons are 8dp apart. In a row, each neighbour gets half the gap on its facing
        // side. For example, three buttons in a row get right 4 on the first, 4 on both sides of
        // the middle, and left 4 on the last, giving two 8dp gaps.
        val vSpaceDefault = buttonGroupLayout.resources.getDimensionPixelSize(R.dimen.hmui_size_8dp)
        val hSpaceDefaultHalf = vSpaceDefault / 2
        val count = alertParams.buttons.size
        val firstIndex = 0
        val lastIndex = alertParams.buttons.lastIndex

        alertParams.buttons.forEachIndexed { index, buttonParams ->
            val order = index + 1
            val button = makeButton(context, buttonParams)
            // Tags count from 1 in the order buttons were added, so the second addButton call
            // becomes "tag_button_2".
            tagView(button, "tag_button_$order")
            val height = DimensionsKt.a(buttonGroupLayout.context, buttonParams.height)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            // Every button gets the same weight, so they share the group's length along its
            // orientation equally.
            params.weight = 1f
            // Any orientation value other than HORIZONTAL or VERTICAL adds no margins.
            when (buttonGroupLayout.orientation) {
                LinearLayout.HORIZONTAL -> {
                    applyHorizontalMargins(
                        params, index,
                        firstIndex, lastIndex, count, hSpaceDefaultHalf
                    )
                }
                LinearLayout.VERTICAL -> {
                    applyTopMargin(params, vSpaceDefault, index, firstIndex)
                }
            }
            buttonGroupLayout.addView(button, params)
        }
        return buttonGroupLayout
    }

    protected fun makeButton(
        context: Context,
        buttonParams: IDialogContentProvider.ButtonParams
    ): HMUIButton {
        // Type 0 makes a filled button and type 1 a stroked one. Any other value throws while the
        // group is being created.
        val button = when(buttonParams.type) {
            0 -> HMUIFillButtonV2(context)
            1 -> HMUIStrokeButtonV2(
                context
            )
            else -> throw IllegalArgumentException("unknown button type -> ${buttonParams.type}")
        }
        button.text = buttonParams.text
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionsKt.b(button.context, buttonParams.textSize).toFloat())
        button.height = buttonParams.height
        // Only filled buttons take backgroundRes and textColorRes. Stroke buttons keep the look
        // their own class gives them.
        if (buttonParams.type == 0) {
            button.setBackgroundResource(buttonParams.backgroundRes)
            button.setTextColor(
                ContextCompat.getColor(context, buttonParams.textColorRes)
            )
        }
        if (buttonParams.isBold) {
            button.setTypeface(null, Typeface.BOLD)
        } else {
            button.setTypeface(null, Typeface.NORMAL)
        }
        val buttonClickListener = buttonParams.onClickListener
        // The caller's listener always runs first. The dialog is then dismissed only when both the
        // dialog-wide autoDismiss and this button's isAutoDismiss are true.
        button.setOnClickListener {
            buttonClickListener?.onClick(it)
            if (alertParams.autoDismiss && buttonParams.isAutoDismiss) {
                dialog.dismiss()
            }
        }
        return button
    }

    private fun applyTopMargin(
        params: LinearLayout.LayoutParams,
        vSpace: Int,
        currentIndex: Int,
        firstIndex: Int
    ) {
        when {
            // The first button in a column has no top margin, so spacing appears only between
            // buttons.
            currentIndex == firstIndex -> {

            }
            else -> {
                params.topMargin = vSpace
            }
        }
    }

    private fun applyHorizontalMargins(
        params: LinearLayout.LayoutParams,
        currentIndex: Int,
        firstIndex: Int,
        lastIndex: Int,
        count: Int,
        hSpaceHalf: Int
    ) {
        when {
            // A lone button gets no side margins and fills the row's padded width.
            count == 1 -> { }
            currentIndex == firstIndex -> {
                params.rightMargin = hSpaceHalf
            }
            else -> {
                params.leftMargin = hSpaceHalf
                // takeUnless yields null at the last index, so the last button gets only a left
                // margin and sits flush with the padding.
                currentIndex.takeUnless { it == lastIndex }?.let { params.rightMargin = hSpaceHalf }
            }
        }
    }

    override fun <T : View?> findViewByTag(tag: String): T? {
        // Searches rootView and its descendants for a view whose plain tag equals the string, such
        // as "tag_title_text_view". It returns null when none matches.
        return rootView.findViewWithTag(tag)
    }

    /**
     * Holds every setting the provider reads. The defaults are a cancelable dialog, a vertical
     * button column, no title, no close icon and auto-dismiss on.
     */
    open class AlertParams {
        var dialogStyle: Int = HMUIConstant.dialogBackground
        var title: CharSequence? = null
        var titleTextSize: Int = 0
        var cancelable: Boolean = true
        /**
         * The list is never replaced, only appended to, so the order of addButton calls is the
         * display order.
         */
        val buttons: ArrayList<IDialogContentProvider.ButtonParams> = ArrayList()
        var orientation: Int = LinearLayout.VERTICAL
        var paddingLeft: Int = 0
        var paddingRight: Int = 0
        var paddingTop: Int = 0
        var paddingBottom: Int = 0
        var titlePaddingLeft: Int = 0
        var titlePaddingRight: Int = 0
        var titlePaddingTop: Int = 0
        var titlePaddingBottom: Int = 0
        var showCloseButton: Boolean = false
        var autoDismiss: Boolean = true
    }

    abstract class Builder(
        val context: Context
    ) {
        private var cachedParams: AlertParams? = null

        /**
         * Created on first access through createParams, so a subclass can supply an AlertParams
         * subtype. The init block below reads this during construction, so an overriding
         * createParams runs before the subclass's own fields are initialised.
         */
        protected val params: AlertParams
            get() {
                if (cachedParams == null) {
                    cachedParams = createParams()
                }
                return cachedParams!!
            }

        abstract fun build(): HMUIAlertDialog

        open fun createParams(): AlertParams {
            return AlertParams()
        }

        open fun setDialogStyle(dialogStyle: Int): Builder {
            params.dialogStyle = dialogStyle
            return this
        }

        open fun setTitle(title: CharSequence): Builder {
            params.title = title
            return this
        }

        open fun setCancelable(cancelable: Boolean): Builder {
            params.cancelable = cancelable
            return this
        }

        open fun addButton(hmuiButton: IDialogContentProvider.ButtonParams): Builder {
            params.buttons.add(hmuiButton)
            return this
        }

        open fun setOrientation(orientation: Int): Builder {
            params.orientation = orientation
            return this
        }

        /**
         * Returns Unit, unlike most setters, so it ends a call chain. This padding goes on the
         * button group, not on the message area.
         */
        fun setContentPadding(paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int) {
            params.paddingLeft = paddingLeft
            params.paddingTop = paddingTop
            params.paddingRight = paddingRight
            params.paddingBottom = paddingBottom
        }

        fun setTitlePadding(paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int) {
            params.titlePaddingLeft = paddingLeft
            params.titlePaddingTop = paddingTop
            params.titlePaddingRight = paddingRight
            params.titlePaddingBottom = paddingBottom
        }

        open fun setShowCloseButton(showCloseButton: Boolean): Builder {
            params.showCloseButton = showCloseButton
            return this
        }

        /**
         * Same as setOrientation. The value should be LinearLayout.HORIZONTAL or VERTICAL for
         * margins to be applied.
         */
        fun setupBtnOrientation(orientation: Int) = setOrientation(orientation)

        /**
         * Only sets the dialog's cancelable flag. Nothing here sets outside-touch behaviour
         * separately.
         */
        fun setOutSideCancel(cancelable: Boolean) = setCancelable(cancelable)

        /**
         * The message is stored as the title, so it appears in the bold, centred title view.
         */
        fun setMessageText(message: CharSequence) = setTitle(message)

        /** Whether a button click also closes the dialog (a button's own flag must allow it too). */
        fun cancelOnTouchOutside(autoDismiss: Boolean) = apply { params.autoDismiss = autoDismiss }

        init {
            // The defaults are a 28dp title inset on the left, top and right, and 16dp side and
            // 24dp bottom padding for the buttons. Setters called later override them.
            params.titleTextSize = context.resources.getDimensionPixelSize(R.dimen.hmui_size_18sp)
            setTitlePadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_28dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_28dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_28dp),
                0)
            setContentPadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp),
                0,
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp))
        }
    }
}
