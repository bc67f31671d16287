/*
 * Inflates a state layout (image, title, description and a row of two buttons) into a vertical
 * LinearLayout, then sets it up from styled attributes while constructing. The theme attribute
 * picks one of two sets of margins, text sizes and button heights. Text setters hide a view when
 * its text is blank, and the button row is shown while either button is not GONE. Click listeners
 * are kept in fields and read at click time.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.cytavel.majia.R

class HMUIStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * In fixSizeBytheTheme, a value of 0 selects the larger sizes. Every other value, including
     * this field's 1, selects the smaller ones.
     */
    private var GLOBAL_THEME_STYLE_TYPR = 0
    private val PART_THEME_STYLE_TYPR = 1

    /**
     * Null until set, so a click before then does nothing.
     */
    private var fillBtnClickListener: OnFillBtnClickListener? = null
    private var strokeBtnClickListener: OnStrokeBtnClickListener? = null

    interface OnFillBtnClickListener {
        fun onClick()
    }

    interface OnStrokeBtnClickListener {
        fun onClick()
    }

    init {
        orientation = VERTICAL
        initAttributes(context, attrs)
    }

    /**
     * Needs the inflated children, so it must run after inflate. Example: theme 0 gives the title
     * a 12dp top margin and 16sp text, while other themes give 4dp and 14sp.
     */
    private fun fixSizeBytheTheme(context: Context, themeStyle: Int) {
        (findViewById<TextView>(R.id.titleTv).layoutParams as LinearLayout.LayoutParams).apply {
            topMargin = context.resources.getDimensionPixelSize(
                if (themeStyle == GLOBAL_THEME_STYLE_TYPR) R.dimen.hmui_size_12dp else R.dimen.hmui_size_4dp
            )
        }.also {
            // Setting the params back on the view makes the new margin take effect.
            findViewById<TextView>(R.id.titleTv).layoutParams = it
        }
        findViewById<TextView>(R.id.titleTv).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(
                if (themeStyle == GLOBAL_THEME_STYLE_TYPR) R.dimen.hmui_size_16sp else R.dimen.hmui_size_14sp
            ).toFloat()
        )

        (findViewById<TextView>(R.id.descTv).layoutParams as LinearLayout.LayoutParams).apply {
            topMargin = context.resources.getDimensionPixelSize(
                if (themeStyle == GLOBAL_THEME_STYLE_TYPR) R.dimen.hmui_size_8dp else R.dimen.hmui_size_6dp
            )
        }.also {
            findViewById<TextView>(R.id.descTv).layoutParams = it
        }
        findViewById<TextView>(R.id.descTv).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(
                if (themeStyle == GLOBAL_THEME_STYLE_TYPR) R.dimen.hmui_size_14sp else R.dimen.hmui_size_12sp
            ).toFloat()
        )

        (findViewById<LinearLayout>(R.id.btnLl).layoutParams as LinearLayout.LayoutParams).apply {
            topMargin = context.resources.getDimensionPixelSize(
                if (themeStyle == GLOBAL_THEME_STYLE_TYPR) R.dimen.hmui_size_20dp else R.dimen.hmui_size_12dp
            )
        }.also {
            findViewById<LinearLayout>(R.id.btnLl).layoutParams = it
        }

        // Changes the height in place without setting the params back. During init this happens
        // before the first layout.
        findViewById<Button>(R.id.strokeBtn).layoutParams.run {
            height = context.resources.getDimensionPixelSize(
                if (themeStyle == GLOBAL_THEME_STYLE_TYPR) R.dimen.hmui_size_40dp else R.dimen.hmui_size_32dp
            )
        }
        findViewById<Button>(R.id.strokeBtn).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(
                if (themeStyle == GLOBAL_THEME_STYLE_TYPR) R.dimen.hmui_size_16sp else R.dimen.hmui_size_14sp
            ).toFloat()
        )


        findViewById<Button>(R.id.fillBtn).layoutParams.run {
            height = context.resources.getDimensionPixelSize(
                if (themeStyle == GLOBAL_THEME_STYLE_TYPR) R.dimen.hmui_size_40dp else R.dimen.hmui_size_32dp
            )
        }

        findViewById<Button>(R.id.fillBtn).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(
                if (themeStyle == GLOBAL_THEME_STYLE_TYPR) R.dimen.hmui_size_16sp else R.dimen.hmui_size_14sp
            ).toFloat()
        )

    }


    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        // Entries are read by position: 0 is the image, 1 the button width, 2 the description, 3
        // the fill button text, 4 the stroke button text, 5 the theme and 6 the title.
        val typedArray = context.obtainStyledAttributes(attrs, com.cytavel.hellobikeatlas.R.styleable.HMUIStateViewStyle)

        val themeStyle = typedArray.getInt(5, GLOBAL_THEME_STYLE_TYPR)
        // A missing string becomes empty, which setViewText treats as blank and hides.
        val title = typedArray.getString(6) ?: ""
        val desc = typedArray.getString(2) ?: ""
        val fillBtnText = typedArray.getString(3) ?: ""
        val strokeBtnText = typedArray.getString(4) ?: ""
        // Defaults to 0, which setImageResource ignores, so the layout's own image stays.
        val img = typedArray.getResourceId(0, 0)
        val btnWidth = typedArray.getDimensionPixelSize(
            1,
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_100dp)
        )

        // The values are already copied into locals, so recycling before inflating is fine.
        typedArray.recycle()

        // Passing this as the root attaches the children. Every findViewById below depends on this
        // running first.
        LayoutInflater.from(context).inflate(R.layout.layout_hmui_state_view, this)

        fixSizeBytheTheme(context, themeStyle)

        setTitleText(title)
        setDescText(desc)
        setFillBtnText(fillBtnText)
        setStrokeText(strokeBtnText)
        setImageResource(img)
        setBtnWidth(btnWidth)
        findViewById<Button>(R.id.strokeBtn).setOnClickListener {
            strokeBtnClickListener?.onClick()
        }

        findViewById<Button>(R.id.fillBtn).setOnClickListener {
            fillBtnClickListener?.onClick()
        }
    }

    /**
     * Changes both buttons' widths in place. During init this runs before the first layout.
     */
    fun setBtnWidth(btnWidth: Int) {
        findViewById<Button>(R.id.strokeBtn).layoutParams.run {
            width = btnWidth
        }
        findViewById<Button>(R.id.fillBtn).layoutParams.run {
            width = btnWidth
        }
    }

    /**
     * Both button setters refresh the row, because its visibility depends on both buttons.
     */
    fun setStrokeText(text: String) {
        setViewText(findViewById<Button>(R.id.strokeBtn), text)
        updateBtnRowVisibility()
    }

    fun setFillBtnText(text: String) {
        setViewText(findViewById<Button>(R.id.fillBtn), text)
        updateBtnRowVisibility()
    }

    /**
     * The button row is hidden only when both buttons are GONE.
     */
    private fun updateBtnRowVisibility() {
        findViewById<LinearLayout>(R.id.btnLl).visibility = if (
            findViewById<Button>(R.id.fillBtn).visibility != View.GONE
            || findViewById<Button>(R.id.strokeBtn).visibility != View.GONE
        ) View.VISIBLE else View.GONE
    }

    fun setDescText(text: String) {
        setViewText(findViewById<TextView>(R.id.descTv), text)
    }

    fun setTitleText(text: String) {
        setViewText(findViewById<TextView>(R.id.titleTv), text)
    }

    /**
     * Text made only of whitespace counts as blank. A hidden view keeps its previous text.
     */
    private fun setViewText(view: TextView, text: String) {
        if (text.isBlank()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = text
        }
    }

    /**
     * 0 is ignored, so the current image stays.
     */
    fun setImageResource(@DrawableRes resId: Int) {
        if (resId != 0) {
            findViewById<ImageView>(R.id.imgIv).setImageResource(resId)
        }
    }

    /**
     * Null is ignored, so passing null does not clear the image.
     */
    fun setImageDrawable(drawable: Drawable?) {
        drawable?.run {
            findViewById<ImageView>(R.id.imgIv).setImageDrawable(drawable)
        }
    }

    fun setOnFillBtnClickListener(listener: OnFillBtnClickListener) {
        this.fillBtnClickListener = listener
    }

    fun setOnStrokeBtnClickListener(listener: OnStrokeBtnClickListener) {
        this.strokeBtnClickListener = listener
    }
}
