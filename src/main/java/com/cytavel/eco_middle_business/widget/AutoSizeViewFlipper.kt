/*
 * Resizes the flipper to fit each child the adapter produces. setAdapter wraps the given adapter
 * in AdapterWrapper, whose getView measures every returned child without constraints and reports
 * its size back. The callback then rewrites this view's layoutParams to that size plus padding.
 * onMeasure supplies the width cap, so no resizing happens until a measure pass has arrived with
 * an AT_MOST width spec.
 */
package com.cytavel.eco_middle_business.widget

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.AdapterViewFlipper

/**
 * 自动大小ViewFlipper，展示内容大小会根据adapter中内容视图的大小而自动变化，其
 * 中包括width与height
 */
class AutoSizeViewFlipper @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AdapterViewFlipper(context, attrs) {

    /**
     * Null until onMeasure sees an AT_MOST width; while it is null the wrapper callback changes
     * nothing.
     */
    private var maxWidth: Int? = null
    /**
     * Last child size applied. -1 makes the first report count as a change, and a repeated equal
     * size skips the layoutParams update.
     */
    private var lastWidth = -1
    private var lastHeight = -1

    override fun addViewInLayout(
        child: View?,
        index: Int,
        params: LayoutParams?
    ): Boolean {
        return super.addViewInLayout(child, index, params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            maxWidth = MeasureSpec.getSize(widthMeasureSpec)
        }
    }

    override fun setAdapter(adapter: Adapter?) {

        val newAdapter = if (adapter == null) {
            null
        } else {
            // Setting the same adapter that the current wrapper already holds reuses that wrapper
            // instead of wrapping it again.
            if ((getAdapter() as? AdapterWrapper)?.adapter != adapter) {
                //添加Wrapper，wrapper用于捕获子view大小
                AdapterWrapper(adapter) { childWidth, childHeight ->
                    val currentMaxWidth = maxWidth
                    if (currentMaxWidth != null && (lastWidth != childWidth || lastHeight != childHeight)) {
                        //需要限制最大宽度，并且如果有需要更新布局
                        layoutParams = layoutParams.apply {
                            if (width != LayoutParams.MATCH_PARENT) {
                                //最大值必须限制在maxWidth范围内
                                width = (childWidth + paddingStart + paddingEnd)
                                    .coerceAtMost(currentMaxWidth)
                            }
                            if (height != LayoutParams.MATCH_PARENT) {
                                height = childHeight + paddingTop + paddingBottom
                            }
                            lastWidth = childWidth
                            lastHeight = childHeight
                        }
                    }
                }
            } else {
                getAdapter() as AdapterWrapper
            }
        }

        super.setAdapter(newAdapter)
    }

    private class AdapterWrapper(
        val adapter: Adapter,
        val childMeasureCallback: (width: Int, height: Int) -> Unit
    ) : Adapter by adapter {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            return adapter.getView(position, convertView, parent).apply {
                // The same UNSPECIFIED spec with size 0 is used for both axes, so the child
                // reports its natural size.
                val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                measure(widthMeasureSpec, widthMeasureSpec)
                childMeasureCallback.invoke(measuredWidth, measuredHeight)
            }
        }
    }

}
