/*
 * Yoga container for card nodes. Children are added together with a YogaNode: either the child
 * container's own node or a measured leaf node from createChildNode. markDirty asks for a fresh
 * measurement when a child's size changes, and a border is drawn over the children.
 */
package com.cytavel.magiccube.widget

import android.content.Context
import android.graphics.Canvas
import android.view.View
import com.cytavel.magiccube.utils.BorderHelper
import com.facebook.yoga.YogaNode
import com.facebook.yoga.android.YogaLayout

/**
 * A card container laid out by Yoga. A nested container joins with its own node; other views get
 * a node measured from the view.
 */
class MagicYogaLayout(context: Context) : YogaLayout(context), IParent, IBorder {

    private val borderHelper = BorderHelper(context, this)

    fun createChildNode(child: View): YogaNode {
        return if (child is YogaLayout) child.yogaNode else createLeafNode(child)
    }

    fun addYogaView(child: View, node: YogaNode) {
        addView(child, childCount, node)
    }

    fun addYogaView(child: View, node: YogaNode, index: Int) {
        addView(child, index, node)
    }

    override fun markDirty(view: View) {
        // Only nodes with a measure function are dirtied, since Yoga rejects dirty() on other
        // nodes. requestLayout always follows.
        getYogaNodeForView(view)?.let { if (it.isMeasureDefined) it.dirty() }
        requestLayout()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        borderHelper.draw(canvas)
    }

    override fun setDash(isDash: Boolean) {
    }

    override fun setRadius(radiusDp: Float) = borderHelper.setRadius(radiusDp.toInt())

    override fun setStrokeColor(color: Int) = borderHelper.setBorderColor(color)

    override fun setStrokeWidth(width: Float) = borderHelper.setBorderWidth(width.toInt())
}
