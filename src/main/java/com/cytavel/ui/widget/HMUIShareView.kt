/*
 * Builds a grid of tappable share items. setData decides how many fixed-size items fit in one row
 * of the screen width, works out the gap between items and the outer side margin, then adds one
 * horizontal row container per group of items. Each item is an icon above a label. The gap is kept
 * between the attribute bounds: a gap that is too small drops items from the row, and a gap that
 * is too large is capped. Taps go to the one listener field, which is read at click time, so it
 * can be set before or after setData.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.cytavel.ui.model.entity.ShareType

/**
 * Lays out share items as a vertical stack of horizontal rows of fixed-width items. Items per row
 * start at rowMaxViewNum and drop until the gap between items reaches the minimum.
 */
class HMUIShareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Gets the ShareType of the item that was tapped.
     */
    interface OnShareViewItemClickListener {
        fun onClick(shareType: ShareType)
    }

    /**
     * Default of 4. initAttributes replaces it with styleable index 1 when that attribute is
     * present.
     */
    private var rowMaxViewNum = 4

    /**
     * Uses the full display width, not this view's measured width, so the row math assumes the
     * view spans the screen.
     */
    private val screenWidth by lazy {
        context.resources.displayMetrics.widthPixels
    }
    /**
     * Fixed width of every item. It is used both to compute leftover width and as each item's
     * layout width.
     */
    private val childViewSize by lazy {
        context.resources.getDimensionPixelSize(R.dimen.hmui_size_64dp)
    }


    /**
     * Gap bounds and row spacing in pixels. initAttributes fills them, falling back to dimen
     * resources.
     */
    private var maxHorizontalViewMargin = 0
    private var minHorizontalViewMargin = 0
    private var verticalViewMargin = 0

    init {
        orientation = VERTICAL
        initAttributes(context, attrs)
        // Runs once: the listener removes itself first, then changes the existing layout params in
        // place so the view fills the parent's width and wraps its height.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        })
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        // Styleable entries are read by position: 0 is the max gap, 1 is the items per row, 2 is
        // the min gap and 3 is the row spacing.
        val typedArray = context.obtainStyledAttributes(attrs, com.cytavel.hellobikeatlas.R.styleable.HMUIShareView)
        maxHorizontalViewMargin = typedArray.getDimensionPixelSize(
            0,
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_60dp)
        )
        minHorizontalViewMargin = typedArray.getDimensionPixelSize(
            2,
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp)
        )
        verticalViewMargin = typedArray.getDimensionPixelSize(
            3,
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp)
        )
        rowMaxViewNum = typedArray.getInt(1, rowMaxViewNum)

        // Called after every read, because the array must not be used once it is recycled.
        typedArray.recycle()
    }

    private var listener: OnShareViewItemClickListener? = null

    fun setOnShareItemViewClickListener(listener: OnShareViewItemClickListener?) {
        this.listener = listener
    }

    /**
     * An empty list returns before removeAllViews, so any items already shown stay. Example: with
     * screen 1080 and item 160, four items leave 440 px; 440/5 gives a gap of 88 and side margins
     * of (440-264)/2 = 88.
     */
    fun setData(list: List<ShareType>) {
        val count = list.count()
        if (count == 0) {
            return
        }
        removeAllViews()
        var currentRowMaxViewNum = rowMaxViewNum
        // A short list uses its own count per row, so two items spread across the width instead of
        // leaving two empty slots.
        if (count < rowMaxViewNum) {
            currentRowMaxViewNum = count
        }
        var viewRemains = getRemainingWidth(currentRowMaxViewNum)
        var viewMargin = calculateViewMargin(viewRemains, currentRowMaxViewNum)
        if (viewMargin < minHorizontalViewMargin) {
            // Drop one item per row until the gap is at least minHorizontalViewMargin.
            while (viewMargin < minHorizontalViewMargin) {
                currentRowMaxViewNum--
                viewRemains = getRemainingWidth(currentRowMaxViewNum)
                viewMargin = calculateViewMargin(viewRemains, currentRowMaxViewNum)
            }
        } else if (viewMargin > maxHorizontalViewMargin) {
            // Only the gap is capped. The leftover width moves into the side margins through
            // getLeftOrRightMargin.
            viewMargin = maxHorizontalViewMargin
        }
        addContentView(
            getLeftOrRightMargin(viewRemains, viewMargin, currentRowMaxViewNum),
            currentRowMaxViewNum,
            count,
            viewMargin,
            list
        )
        requestLayout()
    }


    /**
     * Splits the leftover width into n+1 equal slots: one before each item plus one after the
     * last. Integer division drops the remainder.
     */
    private fun calculateViewMargin(remains: Int, currentRowMaxViewNum: Int): Int {
        return (remains / (currentRowMaxViewNum + 1))
    }

    /**
     * Takes what is left after the n-1 inner gaps and halves it for each side. Example: 440
     * leftover, a capped gap of 60 and 4 items give (440-180)/2 = 130.
     */
    private fun getLeftOrRightMargin(remains: Int, viewMargin: Int, currentRowView: Int): Int {
        return ((remains - (viewMargin * (currentRowView - 1))) / 2)
    }

    /**
     * Goes negative when the items are wider than the screen, which makes the gap negative and
     * drives the shrinking loop.
     */
    private fun getRemainingWidth(currentRowMaxViewNum: Int): Int {
        return screenWidth - childViewSize * currentRowMaxViewNum
    }

    private fun addContentView(
        leftOrRightMargin: Int,
        currentRowMaxViewNum: Int,
        viewCount: Int,
        viewMargin: Int,
        dataList: List<ShareType>
    ) {
        // Ceiling division. Example: 7 items at 3 per row give 3 rows.
        val totalRow = if (viewCount % currentRowMaxViewNum == 0) {
            viewCount / currentRowMaxViewNum
        } else {
            (viewCount / currentRowMaxViewNum) + 1
        }
        if (totalRow > 0) {
            var i = 0
            var j = 0
            // i counts rows and j is the list index of the first item in the current row.
            do {
                val container = LinearLayout(context).apply {
                    orientation = HORIZONTAL
                    layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .apply {
                            // The last row uses a 16dp bottom margin instead of the row spacing.
                            bottomMargin = if (i != totalRow - 1) {
                                verticalViewMargin
                            } else {
                                context.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp)
                            }
                        }
                }
                val currentRowItemViewCount = j + currentRowMaxViewNum
                // Clamps the last row so a partial row stops at the end of the list.
                val endIndex = if (currentRowItemViewCount > viewCount) {
                    viewCount
                } else {
                    currentRowItemViewCount
                }
                for (k in j until endIndex) {
                    container.addView(
                        getItemView(
                            k,
                            currentRowMaxViewNum,
                            leftOrRightMargin,
                            viewMargin,
                            dataList[k]
                        )
                    )
                }
                addView(container)
                i++
                j = currentRowItemViewCount
            } while (i < totalRow)
        }
    }

    /**
     * i is the item's index in the whole list. i % currentRowMaxViewNum == 0 marks the first item
     * of a row, which gets the side margin. The others get the gap, and no right margin is set.
     */
    private fun getItemView(
        i: Int,
        currentRowMaxViewNum: Int,
        leftOrRightMargin: Int,
        viewMargin: Int,
        shareType: ShareType
    ): LinearLayout {
        return LinearLayout(context).apply {
            setOnClickListener {
                listener?.onClick(shareType)
            }
            orientation = VERTICAL
            layoutParams = LayoutParams(childViewSize, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = if (i % currentRowMaxViewNum != 0) {
                    viewMargin
                } else {
                    leftOrRightMargin
                }
                gravity = Gravity.CENTER
            }


            val imageView = ImageView(context).apply {
                setImageResource(shareType.iconRes)
                layoutParams = LinearLayout.LayoutParams(
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_50dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_50dp)
                ).apply {
                    bottomMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_8dp)
                }
            }
            gravity = Gravity.CENTER
            addView(imageView)

            addView(TextView(context).apply {
                text = shareType.shareTypeName
                // The sp dimen is resolved to pixels by the resource lookup, so the size is
                // applied in px units to avoid scaling it a second time.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.hmui_size_12sp).toFloat())
                setTextColor(ContextCompat.getColor(context, R.color.hmui_config_color_666666))
                gravity = Gravity.CENTER
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }
}
