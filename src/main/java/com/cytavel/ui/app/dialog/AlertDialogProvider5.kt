/*
 * Builds an alert dialog whose body is a vertically scrolling text block followed by a two-part
 * clickable line, and caps the dialog's height. The Builder fills an AlertParams with the content
 * text, the two texts of that line and a listener for its last part, then create() hands that
 * params object to a new provider wrapped in an HMUIAlertDialog. getContentView reads those params
 * to build the body. layoutViews runs the superclass layout, measures the whole dialog against the
 * screen size, and shrinks the content container when the dialog would exceed 60% of the screen
 * height.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.ui.util.applyExtend
import com.cytavel.ui.widget.HMUIPartClickView

/**
 * 支持content内容单独可点击
 * 支持content过长时候可以滚动
 */
class AlertDialogProvider5: AlertDialogProvider1_2_4_X() {
    /**
     * Returns null, so no content area, whenever contentText is empty.
     */
    override fun getContentView(context: Context): View? {
        // The cast only succeeds when the params came from this file's Builder, whose
        // createAlertParams returns this AlertParams type.
        val contentTextBuilder = (alertParams as AlertParams).contentText
        if (contentTextBuilder.isNullOrEmpty()) {
            return null
        }

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        // Wrapping the context in the vertical-scrollbar style gives this ScrollView its scrollbar
        // look; the 40dp fading edge marks text cut off at the top or bottom, and the 8dp top
        // padding spaces it from the header.
        val verticalScrollView = object : ScrollView(ContextThemeWrapper(context, R.style.hmui_scrollview_vertical_scrollbar)) {}.apply {
            isVerticalFadingEdgeEnabled = true
            setPadding(0, resources.getDimensionPixelSize(R.dimen.hmui_size_8dp), 0, 0)
            setFadingEdgeLength(resources.getDimensionPixelSize(R.dimen.hmui_size_40dp))
        }

        val contentTextView = TextView(context).apply {
            tag("tag_content_text_view")
            this.text = (alertParams as AlertParams).contentText
            this.applyExtend(1.4f)
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat())
            setPadding(resources.getDimensionPixelSize(R.dimen.hmui_size_16dp), 0, resources.getDimensionPixelSize(R.dimen.hmui_size_16dp), 0)
        }
        verticalScrollView.addView(contentTextView)
        // With weight 1 and WRAP_CONTENT height, the scroll view can shrink to the room left after
        // the protocol view when the content height is limited, so long text scrolls while the
        // line below stays visible.
        root.addView(verticalScrollView,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .apply {
                            weight = 1f
                            rightMargin = verticalScrollView.resources.getDimensionPixelSize(R.dimen.hmui_size_4dp)
                            leftMargin = verticalScrollView.resources.getDimensionPixelSize(R.dimen.hmui_size_4dp)
                        })

        // Holds firstText and lastText from the params; only the last part receives the listener
        // given to Builder.setButtons.
        val protocolView = HMUIPartClickView(context).apply {
            tag("tag_content_protocol_view")
            val padding = resources.getDimensionPixelSize(R.dimen.hmui_size_20dp)
            setPadding(padding,  resources.getDimensionPixelSize(R.dimen.hmui_size_10dp), padding, resources.getDimensionPixelSize(R.dimen.hmui_size_15dp))
            setText((alertParams as AlertParams).firstText, (alertParams as AlertParams).lastText)
            setLastTextOnClickListener((alertParams as AlertParams).lastTextClickListener)
        }
        root.addView(protocolView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        root.viewTreeObserver.addOnGlobalLayoutListener { }
        return root
    }

    /**
     * Typed view of alertParams; throws ClassCastException if the params are not this file's
     * AlertParams.
     */
    val alertParams4: AlertParams
        get() = alertParams as AlertParams


    override fun layoutViews(
            context: Context,
            rootView: RelativeLayout,
            headerView: View?,
            contentView: View?,
            normalFooterView: View?,
            landscapeFooterView: View?) {
        super.layoutViews(context, rootView, headerView, contentView, normalFooterView, landscapeFooterView)

        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)

        // Measuring with AT_MOST screen width and height gives the height the dialog wants,
        // bounded by the screen; the 60% check below compares against that.
        rootView.measure(
                View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(size.y, View.MeasureSpec.AT_MOST)
        )

        // 弹窗高度最多占屏幕高度的 60%，超出时压缩内容区
        val maxHeight = (size.y * 0.6).toInt()
        if (rootView.measuredHeight > maxHeight) {
            val contentParams = this.contentContainer.layoutParams
            // The content gets whatever the cap leaves after the top and bottom containers.
            // Example: a 2000 px screen gives maxHeight 1200; a dialog measuring 1500 with a 200
            // px top and a 300 px bottom gets a 700 px content container, so the three add up to
            // 1200.
            contentParams.height = maxHeight - topContainer.measuredHeight - bottomContainer.measuredHeight
            this.contentContainer.layoutParams = contentParams

            // The root is pinned to maxHeight as well, so the dialog does not grow past the cap;
            // these layout params replace any set before.
            rootView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight)
        }
    }

    /**
     * Text fields default to empty, so getContentView returns null until setContentText receives
     * non-empty text.
     */
    class AlertParams : BaseTopicAndButtonAlertDialogProvider.AlertParams() {
        var contentText: CharSequence = ""
        var firstText: CharSequence = ""
        var lastText: CharSequence = ""
        var lastTextClickListener: View.OnClickListener? = null
    }

    open class Builder(context: Context) : BaseTopicAndButtonAlertDialogProvider.Builder(context) {

        init {
            // This dialog uses vertical orientation, while the providers 6_7 and 8 use horizontal.
            setOrientation(LinearLayout.VERTICAL)
        }

        fun setContentText(contentText: CharSequence) = apply {
            (alertParams as AlertParams).contentText = contentText
        }

        /**
         * Fills the two parts of the clickable line below the content text and sets the listener
         * for its last part.
         */
        fun setButtons(first: CharSequence, last: CharSequence, onClickListener: View.OnClickListener) = apply {
            (alertParams as AlertParams).firstText = first
            (alertParams as AlertParams).lastText = last
            (alertParams as AlertParams).lastTextClickListener = onClickListener
        }

        override fun createAlertParams(): BaseTopicAndButtonAlertDialogProvider.AlertParams {
            return AlertParams()
        }

        /**
         * Each call builds a new provider that shares this builder's params object, so setter
         * calls made after create() also change the params that provider reads.
         */
        override fun create(): HMUIAlertDialog {
            return HMUIAlertDialog(
                    context,
                    AlertDialogProvider5().also {
                        it.alertParams = alertParams
                    }
            )
        }
    }
}
