/*
 * Shows one similar-itinerary card. It inflates a fixed layout into itself, fills the title,
 * subtitle, price, an optional top-right flag and a row of tag labels from a state object, and
 * sets the card's click listener. `refresh` carries the data into the child views. The chainable
 * styling setters look those child views up by id and change them directly. Tag styling is the
 * exception: it is also stored in fields, so tag views built by later `refresh` calls get the same
 * look as tags that already exist.
 */
package com.cytavel.vehicle.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.cytavel.majia.R
import com.cytavel.vehicle.ui.utils.dp

class HMUIItinerarySimilarityCardView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        // Every constructor ends in `initView`, so the layout, padding and background are set up
        // however the view is created.
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * Holds the state last shown. `refresh` compares against it with data-class equality to skip
     * rebuilding when nothing changed.
     */
    private var state: HMUIItinerarySimilarityCardViewState? = null

    //<editor-fold desc="默认值">

    private var mTagTextSize = 12f
    /**
     * The tag style fields are read each time `refresh` builds a tag. The `tag*` setters overwrite
     * them.
     */
    private var mTagTextColor = Color.parseColor("#242729")
    private var mTagTextTypeface: Typeface? = null
    /**
     * While this is null, each tag gets its own default outline drawable instead of a copy of a
     * custom background.
     */
    private var mTagTextDrawable: Drawable? = null

    //</editor-fold>

    /**
     * 初始化view
     */
    private fun initView() {
        // Attaching to root makes the inflated views children of this card, which every
        // `findViewById` call in this class relies on.
        LayoutInflater.from(context)
            .inflate(R.layout.hmui_itinerary_similarity_card_layout, this, true)
        //此处设置默认padding
        (12.dp).also {
            // Padding is 12dp on each side. It runs after the super constructor, so it replaces
            // any padding given in XML attributes.
            setPadding(it, it, it, it)
        }
        // Children may draw into the 12dp padding area instead of being clipped at its edge.
        setClipToPadding(false)
        isFocusable = true
        // Being clickable and focusable lets the card receive the listener passed in through the
        // state.
        isClickable = true
        background =
            resources.getDrawable(R.drawable.hmui_shape_radius_8_solid_f5f8fa, null)
    }

    /**
     * 刷新UI
     */
    fun refresh(state: HMUIItinerarySimilarityCardViewState) {
        // Equal states are skipped. For example, passing the same instance again after changing
        // its `topRightFlag` compares equal to itself, so nothing is redrawn.
        if (this.state != state) {
            this.state = state
            //标题
            findViewById<TextView>(R.id.title)?.text = this.state?.title
            //副标题
            findViewById<TextView>(R.id.subTitle)?.text = this.state?.subTitle
            //价格
            findViewById<HMUIPriceTextView>(R.id.price)?.text = this.state?.price
            //标签容器
            findViewById<LinearLayout>(R.id.tagLayout)?.visibility =
                if (this.state == null || this.state!!.tags.isEmpty()) GONE else VISIBLE
            // Clears the tags of the previous state so that repeated refreshes don't pile up
            // labels.
            findViewById<LinearLayout>(R.id.tagLayout)?.removeAllViews()
            //右上角
            findViewById<TextView>(R.id.topRightFlag)?.visibility = GONE
            (this.state?.topRightFlag?.run {
                // Null and empty text both become null here, so the flag keeps the GONE set just
                // above. The default flag of "" stays hidden.
                if (TextUtils.isEmpty(this)) {
                    null
                } else {
                    this
                }
            })?.also {
                findViewById<TextView>(R.id.topRightFlag)?.visibility = VISIBLE
                findViewById<TextView>(R.id.topRightFlag)?.text = it
            }
            // Each string gets a new `TextView`, so duplicate strings give duplicate labels. An
            // empty list adds nothing, and the container was already set to GONE.
            this.state?.tags?.forEach {
                val tagLayout = findViewById<LinearLayout>(R.id.tagLayout) ?: return@forEach
                val tagView = TextView(context)
                tagView.text = it
                // A plain float here is read as sp. For example, the default 12f gives 12sp text.
                tagView.textSize = mTagTextSize
                tagView.setTextColor(mTagTextColor)
                if (mTagTextTypeface != null) {
                    // Without a stored typeface, the tag keeps the `TextView` default.
                    tagView.setTypeface(mTagTextTypeface)
                }
                // A background set through tagBackground is copied for every tag. Otherwise each
                // tag gets its own default outline drawable.
                tagView.background =
                    mTagTextDrawable?.let { tagDrawableCopy(it) } ?: tagView.context
                        .getDrawable(R.drawable.hmui_shape_radius_4dp_stroke_bcc4cc_1dp)
                // Tags get 8dp of horizontal and 2dp of vertical padding, applied after the
                // background is set.
                tagView.setPadding(8.dp, 2.dp, 8.dp, 2.dp)
                // -2 is `WRAP_CONTENT`, so each tag sizes to its own text for both width and
                // height.
                tagLayout.addView(tagView, LinearLayout.LayoutParams(-2, -2))
            }

            // The listener is replaced on each changed refresh. A null listener removes the
            // earlier one.
            setOnClickListener(this.state?.itemClickListener)
        }
    }

    //<editor-fold desc="外观相关的设置">
    /**
     * 现价字体大小
     */
    fun priceFontSize(size: Float): HMUIItinerarySimilarityCardView {
        // Like the other non-tag setters, this changes the inflated child directly and returns the
        // card so calls can be chained.
        findViewById<HMUIPriceTextView>(R.id.price)?.setTextSize(size)
        return this
    }

    /**
     * 价格字体颜色
     */
    fun priceFontColor(color: Int): HMUIItinerarySimilarityCardView {
        findViewById<HMUIPriceTextView>(R.id.price)?.setTextColor(color)
        return this
    }

    /**
     * 价格字体
     */
    fun priceFont(typeface: Typeface): HMUIItinerarySimilarityCardView {
        findViewById<HMUIPriceTextView>(R.id.price)?.setTypeface(typeface)
        return this
    }

    /**
     * 单位字体大小
     */
    fun unitFontSize(size: Float): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.unit)?.setTextSize(size)
        return this
    }

    /**
     * 单位字体颜色
     */
    fun unitFontColor(color: Int): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.unit)?.setTextColor(color)
        return this
    }

    /**
     * 单位字体
     */
    fun unitFont(typeface: Typeface): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.unit)?.setTypeface(typeface)
        return this
    }

    //设置单位text
    fun unitText(@StringRes resid: Int): HMUIItinerarySimilarityCardView {
        // Takes a string resource id. The overload below takes literal text.
        findViewById<TextView>(R.id.unit)?.setText(resid)
        return this
    }

    //设置单位text
    fun unitText(text: CharSequence): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.unit)?.text = text
        return this
    }

    //设置标题字体
    fun mainTittleFont(typeface: Typeface): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.title)?.typeface = typeface
        return this
    }

    //设置标题字体大小
    fun mainTittleFontSize(fontSize: Float): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.title)?.setTextSize(fontSize)
        return this
    }

    //设置标题字体颜色
    fun mainTittleFontColor(fontColor: Int): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.title)?.setTextColor(fontColor)
        return this
    }

    //时间字体大小
    fun timeFontSize(size: Float): HMUIItinerarySimilarityCardView {
        // The `time*` setters style the `subTitle` view, the same view that `refresh` fills from
        // `state.subTitle`.
        findViewById<TextView>(R.id.subTitle)?.textSize = size
        return this
    }

    //时间字体颜色
    fun timeFontColor(color: Int): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.subTitle)?.setTextColor(color)
        return this
    }

    //时间字体
    fun timeFont(typeface: Typeface): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.subTitle)?.setTypeface(typeface)
        return this
    }

    //右上角背景
    fun topRightFlagBackground(background: Drawable): HMUIItinerarySimilarityCardView {
        // The `Drawable` instance is set as given, not copied the way tag backgrounds are.
        findViewById<TextView>(R.id.topRightFlag)?.background = background
        return this
    }

    /**
     * 右上角字体大小
     */
    fun topRightFlagFontSize(size: Float): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.topRightFlag)?.setTextSize(size)
        return this
    }

    /**
     * 右上角字体颜色
     */
    fun topRightFlagFontColor(color: Int): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.topRightFlag)?.setTextColor(color)
        return this
    }

    /**
     * 右上角字体
     */
    fun topRightFlagFont(typeface: Typeface): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.topRightFlag)?.typeface = typeface
        return this
    }

    //字体大小
    fun tagFontSize(size: Float): HMUIItinerarySimilarityCardView {
        // Storing the size first covers tags built by later refreshes. The loop restyles the tags
        // shown now.
        mTagTextSize = size
        findViewById<LinearLayout>(R.id.tagLayout)?.children?.forEach {
            if (it is TextView) {
                it.textSize = mTagTextSize
            }
        }
        return this
    }

    //字体颜色
    fun tagFontColor(color: Int): HMUIItinerarySimilarityCardView {
        // The color is kept for future tags and applied to every current `TextView` child of the
        // tag row.
        mTagTextColor = color
        findViewById<LinearLayout>(R.id.tagLayout)?.children?.forEach {
            if (it is TextView) {
                it.setTextColor(color)
            }
        }
        return this
    }

    //字体
    fun tagFont(typeface: Typeface): HMUIItinerarySimilarityCardView {
        // Once a typeface is stored, later tags are given it instead of keeping the default.
        mTagTextTypeface = typeface
        findViewById<LinearLayout>(R.id.tagLayout)?.children?.forEach {
            if (it is TextView) {
                it.typeface = mTagTextTypeface
            }
        }
        return this
    }

    //tag背景
    fun tagBackground(background: Drawable): HMUIItinerarySimilarityCardView {
        // Every current tag and every future tag receives its own copy of this Drawable.
        mTagTextDrawable = background
        // Each existing tag receives a separate copy, matching what `refresh` does for new tags.
        findViewById<LinearLayout>(R.id.tagLayout)?.children?.forEach {
            if (it is TextView) {
                it.background = tagDrawableCopy(background)
            }
        }
        return this
    }

    /**
     * `newDrawable` plus `mutate` gives every tag its own drawable state, so changing one tag's
     * background leaves the others alone. A drawable with no constant state is returned as is and
     * ends up shared.
     */
    private fun tagDrawableCopy(drawable: Drawable): Drawable =
        drawable.constantState?.newDrawable(resources)?.mutate() ?: drawable

    //tag间隙（分隔drawable）
    fun tagHorMargin(drawable: Drawable): HMUIItinerarySimilarityCardView {
        // Uses the tag row's divider drawable, so the gap between tags comes from that drawable's
        // size.
        findViewById<LinearLayout>(R.id.tagLayout)?.dividerDrawable = drawable
        return this
    }

    //</editor-fold>

    /**
     * 状态
     * @param topRightFlag 右上角标记文本，为空时不显示
     */
    data class HMUIItinerarySimilarityCardViewState(
        val title: String,
        val subTitle: String,
        val price: String,
        val tags: List<String> = listOf(),
        val itemClickListener: View.OnClickListener? = null,
        var topRightFlag: CharSequence? = ""
    )
}
