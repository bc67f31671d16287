/*
 * Builds a dialog body that holds message text in a scrolling area above a protocol line with a
 * clickable last part, and limits the whole dialog to 70% of the display height. createContentView
 * builds the views from this class's AlertParams. applyLayoutPadding then runs after the base
 * padding, measures the root against the display size and shrinks the content container when the
 * dialog is too tall. Its Builder derives from the base Builder rather than the parent's, so only
 * the setters declared here fill the params.
 */
package com.cytavel.ui.app.dialog.v2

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
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.util.applyTextSpacing
import com.cytavel.ui.widget.HMUIPartClickView

class AlertDialogProvider5 : AlertDialogProvider1_2_4_X() {

    /**
     * The body is built only when a title is set; contentText alone does not produce it. This
     * replaces the parent's ImageView and TextView branches entirely.
     */
    override fun createContentView(context: Context): View? {
        if (alertParams.title.isNullOrEmpty()) {
            return null
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The themed wrapper lets the scroll view take its scrollbar look from the
            // hmui_scrollview_vertical_scrollbar style.
            val scrollView = object : ScrollView(
                ContextThemeWrapper(
                    context,
                    R.style.hmui_scrollview_vertical_scrollbar
                )
            ) {}.apply {
                isVerticalFadingEdgeEnabled = true
                setPadding(
                    0,
                    resources.getDimensionPixelSize(R.dimen.hmui_size_16dp),
                    0,
                    0
                )
                fadingEdgeLength = resources.getDimensionPixelSize(R.dimen.hmui_size_52dp)
                addView(
                    TextView(context).apply {
                        tagView(this@apply, "tag_content_text_view")
                        text = params.contentText
                        // Passes 1.4f to applyTextSpacing, where the other providers rely on its
                        // default argument.
                        applyTextSpacing(1.4f)
                        setTextColor(Color.parseColor("#5A6066"))
                        setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimensionPixelSize(R.dimen.hmui_size_14sp)
                                .toFloat()
                        )
                        setPadding(
                            resources.getDimensionPixelSize(R.dimen.hmui_size_24dp), 0,
                            resources.getDimensionPixelSize(R.dimen.hmui_size_24dp), 0
                        )
                    }
                )
            }
            // Weight 1 lets the LinearLayout shrink the scroll view, not the protocol line, when
            // the layout gets less height than its children want, so the message scrolls while the
            // protocol stays visible.
            addView(
                scrollView,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    weight = 1f
                    rightMargin = scrollView.resources.getDimensionPixelSize(R.dimen.hmui_size_4dp)
                    leftMargin = scrollView.resources.getDimensionPixelSize(R.dimen.hmui_size_4dp)
                }
            )

            addView(
                HMUIPartClickView(context).apply {
                    tagView(this@apply, "tag_content_protocol_view")
                    setPadding(
                        resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                        resources.getDimensionPixelSize(R.dimen.hmui_size_16dp),
                        resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                        resources.getDimensionPixelSize(R.dimen.hmui_size_20dp)
                    )
                    // firstText and lastText default to empty, so without setProtocolText this
                    // view shows no text and lastClickListener stays null.
                    setText(params.firstText, params.lastText)
                    setLastTextOnClickListener(params.lastClickListener)
                },
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

            )
        }
    }

    override fun applyLayoutPadding(
        context: Context,
        rootView: RelativeLayout,
        topView: View?,
        titleView: View?,
        contentView: View?,
        bottomPartView: View?
    ) {
        // The base padding is applied first so that the measurement below includes it.
        super.applyLayoutPadding(
            context,
            rootView,
            topView,
            titleView,
            contentView,
            bottomPartView
        )
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val point = Point()
        display.getSize(point)
        // AT_MOST lets the root take its natural size, capped by the display in both directions;
        // this pass also gives topContainer and bottomContainer the measured heights used below.
        rootView.measure(
            View.MeasureSpec.makeMeasureSpec(point.x, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(point.y, View.MeasureSpec.AT_MOST)
        )
        // For example, a 2000px-tall display gives a maxHeight of 1400. A root measuring 1600,
        // with a 200px top container and a 300px bottom container, leaves the content container
        // 900px.
        val maxHeight = (point.y * 0.70).toInt()
        val measuredHeight = rootView.measuredHeight
        if (measuredHeight > maxHeight) {
            // 超出屏幕高度 70% 时压缩内容区高度
            val layoutParams = contentContainer.layoutParams
            layoutParams.height =
                (maxHeight - topContainer.measuredHeight - bottomContainer.measuredHeight)
            contentContainer.layoutParams = layoutParams
            // The root is pinned to maxHeight as well, at full width, replacing its earlier layout
            // params.
            rootView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                maxHeight
            )
        }
    }

    val params: AlertParams
        get() = alertParams as AlertParams

    open class Builder(context: Context) : BaseTopicAndButtonAlertDialogProviderV2.Builder(context) {

        init {
            setOrientation(LinearLayout.VERTICAL)
        }


        fun setContentText(contentText: CharSequence): Builder {
            (params as AlertParams).contentText = contentText
            return this
        }

        /**
         * Only the last part of the protocol text receives the listener.
         */
        fun setProtocolText(
            first: CharSequence,
            last: CharSequence,
            onClickListener: View.OnClickListener
        ): Builder {
            (params as AlertParams).firstText = first
            (params as AlertParams).lastText = last
            (params as AlertParams).lastClickListener = onClickListener
            return this
        }

        override fun createParams(): BaseTopicAndButtonAlertDialogProviderV2.AlertParams {
            return AlertParams()
        }

        override fun build(): HMUIAlertDialog {
            return HMUIAlertDialog(
                context,
                AlertDialogProvider5().apply {
                    alertParams = this@Builder.params
                })
        }

    }

    /**
     * These params extend the base class, not the parent's AlertParams. This works because the
     * parent reads its own params only in createContentView, which this class overrides.
     */
    class AlertParams : BaseTopicAndButtonAlertDialogProviderV2.AlertParams() {
        var contentText: CharSequence = ""
        var firstText: CharSequence = ""
        var lastText: CharSequence = ""
        var lastClickListener: View.OnClickListener? = null
    }
}
