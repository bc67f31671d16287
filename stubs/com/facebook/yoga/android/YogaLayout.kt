// Stand-in for com.facebook.yoga.android.YogaLayout (Yoga's yoga-layout library, which Maven
// Central does not serve): a ViewGroup whose children are placed by the Yoga nodes of a tree
// rooted at this layout's own node (YogaJavaNode: Yoga's native engine does not load here).
package com.facebook.yoga.android

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.facebook.yoga.YogaConstants
import com.facebook.yoga.YogaMeasureMode
import com.facebook.yoga.YogaMeasureOutput
import com.facebook.yoga.YogaNode

open class YogaLayout(context: Context) : ViewGroup(context) {

    val yogaNode: YogaNode = YogaJavaNode().also { it.data = this }

    private val nodes = HashMap<View, YogaNode>()

    fun getYogaNodeForView(view: View): YogaNode? = nodes[view]

    /**
     * A node sized by measuring the view itself; a GONE view takes no room.
     */
    protected fun createLeafNode(view: View): YogaNode = YogaJavaNode().also { node ->
        node.data = view
        node.setMeasureFunction { _, width, widthMode, height, heightMode ->
            if (view.visibility == View.GONE) return@setMeasureFunction YogaMeasureOutput.make(0, 0)
            view.measure(spec(width, widthMode), spec(height, heightMode))
            YogaMeasureOutput.make(view.measuredWidth, view.measuredHeight)
        }
    }

    fun addView(child: View, index: Int, node: YogaNode) {
        nodes[child] = node
        val at = if (index < 0 || index > yogaNode.childCount) yogaNode.childCount else index
        yogaNode.addChildAt(node, at)
        super.addView(child, index, child.layoutParams ?: generateDefaultLayoutParams())
    }

    override fun addView(child: View, index: Int, params: LayoutParams?) {
        if (!nodes.containsKey(child)) {
            val node = if (child is YogaLayout) child.yogaNode else createLeafNode(child)
            nodes[child] = node
            yogaNode.addChildAt(node, if (index < 0 || index > yogaNode.childCount) yogaNode.childCount else index)
        }
        super.addView(child, index, params)
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        nodes.remove(child)?.let { node ->
            val index = yogaNode.indexOf(node)
            if (index >= 0) yogaNode.removeChildAt(index)
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (yogaNode.owner == null) {
            applySpec(widthMeasureSpec, true)
            applySpec(heightMeasureSpec, false)
            yogaNode.calculateLayout(YogaConstants.UNDEFINED, YogaConstants.UNDEFINED)
        }
        setMeasuredDimension(yogaNode.layoutWidth.toInt(), yogaNode.layoutHeight.toInt())
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val node = nodes[child] ?: continue
            val x = node.layoutX.toInt()
            val y = node.layoutY.toInt()
            val w = node.layoutWidth.toInt()
            val h = node.layoutHeight.toInt()
            if (child !is YogaLayout) {
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
            }
            child.layout(x, y, x + w, y + h)
        }
    }

    private fun applySpec(spec: Int, width: Boolean) {
        val size = MeasureSpec.getSize(spec).toFloat()
        when (MeasureSpec.getMode(spec)) {
            MeasureSpec.EXACTLY -> if (width) yogaNode.setWidth(size) else yogaNode.setHeight(size)
            MeasureSpec.AT_MOST -> if (width) yogaNode.setMaxWidth(size) else yogaNode.setMaxHeight(size)
        }
    }

    private fun spec(size: Float, mode: YogaMeasureMode): Int = when (mode) {
        YogaMeasureMode.EXACTLY -> MeasureSpec.makeMeasureSpec(size.toInt(), MeasureSpec.EXACTLY)
        YogaMeasureMode.AT_MOST -> MeasureSpec.makeMeasureSpec(size.toInt(), MeasureSpec.AT_MOST)
        else -> MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
    }
}
