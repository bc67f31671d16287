/*
 * A vertically rotating text view built on AdapterViewFlipper. A private adapter renders each
 * CharSequence in a TextView, and the flipper advances every interval milliseconds. Styled
 * attributes are read once in init and copied into an AdapterConfig, so the adapter keeps those
 * values. start loads the data, builds slide-up fade animations sized to one line of text, then
 * posts startFlipping. startWithAnim uses the caller's animators instead of the default ones.
 */
package com.cytavel.vehicle.ui.widget.marquee

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterViewFlipper
import android.widget.BaseAdapter
import android.widget.TextView
import com.cytavel.hellobikeatlas.R
import com.cytavel.vehicle.ui.utils.spToPx
import kotlin.math.ceil
import kotlin.math.min

/**
 * 上下漂浮样式控件
 */
class HMUIMarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AdapterViewFlipper(context, attrs) {

    private var textColor: Int = Color.BLACK
    /**
     * Default only; init overwrites it from the styled attributes.
     */
    private var textSize: Float = 14.spToPx().toFloat()
    private var interval: Int = 1000
    private var animDuration: Int = 500
    /**
     * Used only to measure font metrics in getFontHeight.
     */
    private val paint: Paint = Paint()

    private var adapter: MarqueeAdapter? = null

    init {
        adapter = MarqueeAdapter(context)

        // Attributes are read by index: 0 is animation duration, 1 is interval, 2 is text color
        // and 3 is text size.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.HMUIMarqueeView)
        textColor = ta.getColor(2, Color.DKGRAY)
        // getDimension returns pixels, and the adapter applies this value with COMPLEX_UNIT_PX.
        textSize = ta.getDimension(3, 14f)
        interval = ta.getInteger(1, 1000)
        // Clamps the transition to the interval. For example, a duration of 800 with an interval
        // of 600 gives 600.
        animDuration = min(ta.getInteger(0, 500), interval)
        ta.recycle()
        if (adapter != null) {
            // The config is captured here, so later changes to textColor or textSize do not reach
            // the adapter.
            adapter?.config(AdapterConfig().apply {
                this.textColor = this@HMUIMarqueeView.textColor
                this.textSize = this@HMUIMarqueeView.textSize
            })
            setAdapter(adapter)
        }
        flipInterval = interval
    }

    /**
     * 获取字体行高
     *
     * @param fontSize 字体大小
     * @return 字体高度
     */
    private fun getFontHeight(fontSize: Float): Float {
        paint.textSize = fontSize
        val fm = paint.fontMetrics
        // Line height is ceil(bottom - top) + 2 px. For example, 18.4 gives 19 + 2 = 21.
        return ceil((fm.bottom - fm.top).toDouble()).toFloat() + 2
    }

    fun setOnItemClickListener(itemClickCallback: ((position: Int, view: View) -> Unit)?) {
        adapter?.itemClickCallback = itemClickCallback
    }

    fun setOnItemDisplayListener(listener: (position: Int, view: View) -> Unit) {
        adapter?.itemDisplayListener = listener
    }

    /**
     * 设置数据内容
     *
     * @param data 数据
     */
    private fun setData(data: List<CharSequence>) {
        // Replaces the list, then notifies the flipper so it queries the adapter again.
        adapter?.setData(data)
        adapter?.notifyDataSetChanged()
    }

    /**
     * 设置透明度渐变+位移 ,上下漂浮的动画
     *
     */
    private fun setDefaultAnim() {
        // The incoming item rises one line height into place while fading in. The outgoing item
        // rises one line height while fading out.
        val height = getFontHeight(textSize)
        Log.e("HMUIMarqueeView", " fontHeight : $height")
        val animIn = ObjectAnimator.ofPropertyValuesHolder(
            this,
            PropertyValuesHolder.ofFloat("translationY", height, 0.0f),
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        animIn.duration = animDuration.toLong()
        inAnimation = animIn
        val animOut = ObjectAnimator.ofPropertyValuesHolder(
            this,
            PropertyValuesHolder.ofFloat("translationY", 0.0f, -height),
            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        )
        animOut.duration = animDuration.toLong()
        outAnimation = animOut
    }

    /**
     * 轮播控件入口
     */
    fun start(data: CharSequence) {
        // Wraps a single item, so the flipper shows just that one view.
        start(listOf(data))
    }

    /**
     * 轮播控件入口
     */
    fun start(data: List<CharSequence>) {
        setData(data)
        setDefaultAnim()

        // Deferred with post so flipping starts after the current UI-thread message has run.
        post {
            startFlipping()
        }
    }

    /**
     * The animators are used as given; animDuration and the font height do not apply to them.
     */
    fun startWithAnim(data: List<CharSequence>, inAnimation: ObjectAnimator, outAnimation: ObjectAnimator) {
        setInAnimation(inAnimation)
        setOutAnimation(outAnimation)
        setData(data)

        post {
            startFlipping()
        }
    }

    private class AdapterConfig {
        var textSize = 14f
        var textColor = Color.BLACK
    }

    /**
     * Supplies one TextView per data item, using the styling from AdapterConfig.
     */
    private class MarqueeAdapter(val context: Context) : BaseAdapter() {

        var itemClickCallback: ((position: Int, view: View) -> Unit)? = null
        var itemDisplayListener: ((position: Int, view: View) -> Unit)? = null

        private val data = mutableListOf<CharSequence>()
        private var config: AdapterConfig? = null

        fun config(config: AdapterConfig) {
            this@MarqueeAdapter.config = config
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): Any? {
            return data.getOrNull(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            if (null == convertView) {
                convertView = LayoutInflater.from(context)
                    .inflate(com.cytavel.majia.R.layout.hmui_item_marquee_text, parent, false)
                // The holder stores the root as a TextView. If the layout root is another view
                // type, tvContent is null and nothing is bound.
                convertView.tag = ViewHolder().apply {
                    tvContent = convertView as? TextView
                    // The listener is attached once, at inflation, with the position passed to
                    // that call.
                    tvContent?.setOnClickListener {
                        this@MarqueeAdapter.itemClickCallback?.invoke(position, it)
                    }
                }
            }
            val holder = convertView?.tag as? ViewHolder

            if (holder != null) {
                data.getOrNull(position)?.run {
                    holder.tvContent?.apply {
                        // Empty items are hidden rather than removed, so they still take a flip
                        // slot.
                        if (this@run.isNotEmpty()) {
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }
                        // Size is in pixels, with 14 as the fallback when no config is set.
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, config?.textSize ?: 14f)
                        setTextColor(config?.textColor ?: Color.BLACK)
                        text = this@run
                    }
                }
            }

            // Called for every view produced, including hidden empty items.
            itemDisplayListener?.invoke(position, convertView!!)

            return convertView!!
        }

        /**
         * Copies the items, so later changes to the caller's list do not affect the adapter.
         */
        fun setData(data: List<CharSequence>) {
            this.data.clear()
            this.data.addAll(data)
        }

    }

    private class ViewHolder {
        var tvContent: TextView? = null

    }
}
