/*
 * Translates layout and style view models into settings on Yoga flexbox nodes and on Android
 * views, and creates and attaches views inside MagicYogaLayout containers. applyLayout is the
 * entry point: it makes sure the view has layout params, sets text gravity, then runs size, flex,
 * padding, margin and position in that order. Dimension strings go through
 * DSLParser.parseMagicValue, and the resulting unit decides which Yoga setter is used. Every node
 * write goes through nodeAdapter?.yogaNode, so with a null adapter or a null node only the Android
 * view itself is changed. createNodeAdapter makes a child node only for a MagicYogaLayout parent,
 * and the add methods use that node when present, otherwise falling back to a plain ViewGroup add.
 */
package com.cytavel.magiccube.parser.engine

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.yoga.YogaAlign
import com.facebook.yoga.YogaEdge
import com.facebook.yoga.YogaFlexDirection
import com.facebook.yoga.YogaJustify
import com.facebook.yoga.YogaNode
import com.facebook.yoga.YogaWrap
import com.facebook.yoga.android.YogaLayout
import com.cytavel.magiccube.model.MagicUnit
import com.cytavel.magiccube.model.MagicValue
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.model.contractmodel.StyleViewModel
import com.cytavel.magiccube.model.contractmodel.configs.MagicPosition
import com.cytavel.magiccube.parser.DSLParser
import com.cytavel.magiccube.utils.parseFloat
import com.cytavel.magiccube.widget.BorderImageView
import com.cytavel.magiccube.widget.BorderTextView
import com.cytavel.magiccube.widget.MagicYogaLayout

/**
 * 基于 Yoga engine
 */
class YogaFlexViewEngine : IViewEngine {

    /**
     * 定位设置
     */
    private fun applyPosition(viewModel: LayoutViewModel, nodeAdapter: INodeAdapter?) {
        // The position type is set only when MagicPosition.check accepts the model's value, and it
        // is looked up in the positionTypes map of YogaFlexConfigs.
        if (MagicPosition.check(viewModel.position)) {
            val positionType = YogaFlexConfigs.instance.positionTypes[viewModel.position]
            nodeAdapter?.yogaNode?.positionType = positionType
        }
        // Each edge offset is optional and set on its own; only the parsed number is used here,
        // and its unit is not inspected.
        viewModel.left?.let {
            nodeAdapter?.yogaNode?.setPosition(YogaEdge.LEFT, DSLParser.parseMagicValue(it).floatValue())
        }
        viewModel.top?.let {
            nodeAdapter?.yogaNode?.setPosition(YogaEdge.TOP, DSLParser.parseMagicValue(it).floatValue())
        }
        viewModel.right?.let {
            nodeAdapter?.yogaNode?.setPosition(YogaEdge.RIGHT, DSLParser.parseMagicValue(it).floatValue())
        }
        viewModel.bottom?.let {
            nodeAdapter?.yogaNode?.setPosition(YogaEdge.BOTTOM, DSLParser.parseMagicValue(it).floatValue())
        }
    }

    /**
     * 设置视图的宽高大小
     */
    private fun applySize(view: View, viewModel: LayoutViewModel, nodeAdapter: INodeAdapter?) {
        // Resetting to auto first means a blank width, or a unit that is neither PIXEL nor
        // PERCENT, leaves the node at auto instead of keeping an earlier width.
        nodeAdapter?.yogaNode?.setWidthAuto()
        val parser = DSLParser
        if (!viewModel.width.isNullOrBlank()) {
            val magicValue = parser.parseMagicValue(viewModel.width!!)
            when (magicValue.unit) {
                MagicUnit.PIXEL -> {
                    nodeAdapter?.yogaNode?.setWidth(magicValue.intValue().toFloat())
                    // Uses non-null access on layoutParams, which relies on ensureLayoutParams
                    // having run first in applyLayout.
                    view.layoutParams.width = magicValue.intValue()
                }

                MagicUnit.PERCENT -> {
                    nodeAdapter?.yogaNode?.setWidthPercent(magicValue.value)
                    // Only 100% or more also sets MATCH_PARENT on the Android params; for example
                    // "50%" gives the node 50 percent while the view params keep their prior
                    // width.
                    if (magicValue.value >= 100.0f) {
                        view.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                }

                else -> {
                }
            }
        }
        //宽高比设置
        if (!viewModel.aspectRatio.isNullOrBlank()) {
            // The ratio is read as a plain float with no unit parsing, so "1.5" gives 1.5 and an
            // unparsable string is silently skipped.
            viewModel.aspectRatio?.takeIf { it.isNotEmpty() }
                ?.toFloatOrNull()?.let {
                    nodeAdapter?.yogaNode?.setAspectRatio(it)
                }
        }
        //最大宽度设置
        if (null != viewModel.maxWidth) {
            // Max and min sizes are checked only for null, not for blank, so a blank string still
            // reaches the parser.
            val magicValue = parser.parseMagicValue(viewModel.maxWidth!!)
            when (magicValue.unit) {
                MagicUnit.PIXEL -> {
                    nodeAdapter?.yogaNode?.setMaxWidth(magicValue.floatValue())
                }

                MagicUnit.PERCENT -> {
                    nodeAdapter?.yogaNode?.setMaxWidthPercent(magicValue.value)
                }

                else -> {
                }
            }
        }
        //最小宽度设置
        if (null != viewModel.minWidth) {
            val magicValue = parser.parseMagicValue(viewModel.minWidth!!)
            when (magicValue.unit) {
                MagicUnit.PIXEL -> {
                    nodeAdapter?.yogaNode?.setMinWidth(magicValue.floatValue())
                }

                MagicUnit.PERCENT -> {
                    nodeAdapter?.yogaNode?.setMinWidthPercent(magicValue.value)
                }

                else -> {
                }
            }
        }
        //高度设置
        nodeAdapter?.yogaNode?.setHeightAuto()
        // Height mirrors the width logic: the node was just reset to auto, PIXEL sets both node
        // and view params, and PERCENT of 100 or more also sets MATCH_PARENT.
        if (!viewModel.height.isNullOrBlank()) {
            val magicValue = parser.parseMagicValue(viewModel.height!!)
            when (magicValue.unit) {
                MagicUnit.PIXEL -> {
                    nodeAdapter?.yogaNode?.setHeight(magicValue.intValue().toFloat())
                    view.layoutParams.height = magicValue.intValue()
                }

                MagicUnit.PERCENT -> {
                    nodeAdapter?.yogaNode?.setHeightPercent(magicValue.value)
                    if (magicValue.value >= 100.0f) {
                        view.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                }

                else -> {

                }
            }
        }
        //最大高度设置
        if (null != viewModel.maxHeight) {
            val magicValue = parser.parseMagicValue(viewModel.maxHeight!!)
            when (magicValue.unit) {
                MagicUnit.PIXEL -> {
                    nodeAdapter?.yogaNode?.setMaxHeight(magicValue.floatValue())
                }

                MagicUnit.PERCENT -> {
                    nodeAdapter?.yogaNode?.setMaxHeightPercent(magicValue.value)
                }

                else -> {

                }
            }
        }
        //最小高度设置
        if (null != viewModel.minHeight) {
            val magicValue = parser.parseMagicValue(viewModel.minHeight!!)
            when (magicValue.unit) {
                MagicUnit.PIXEL -> {
                    nodeAdapter?.yogaNode?.setMinHeight(magicValue.floatValue())
                }

                MagicUnit.PERCENT -> {
                    nodeAdapter?.yogaNode?.setMinHeightPercent(magicValue.value)
                }

                else -> {

                }
            }
        }
    }

    /**
     * 排列方向
     */
    private fun applyFlex(viewModel: LayoutViewModel, nodeAdapter: INodeAdapter?) {
        // The single flex number is written to both grow and shrink; the explicit flexGrow and
        // flexShrink below overwrite it, so they must come after this step.
        val flex = parseFloat(viewModel.flex, 1.0f, 0.0f)
        //flexGrow 默认等于flex
        nodeAdapter?.yogaNode?.flexGrow = flex
        //flexShrink 默认等于flex
        nodeAdapter?.yogaNode?.flexShrink = flex
        //flexGrow 单独设置
        viewModel.flexGrow?.let {
            nodeAdapter?.yogaNode?.flexGrow = parseFloat(it, 0.0f)
        }
        //flexShrink 单独设置，注意默认值为0
        viewModel.flexShrink?.let {
            nodeAdapter?.yogaNode?.flexShrink = parseFloat(it, 0.0f)
        }

        // Each alignment field is an integer code used as a key into a YogaFlexConfigs map; a null
        // code uses the default key shown, and a key missing from the map falls back to the named
        // Yoga constant.
        val alignSelf = viewModel.alignSelf ?: -1
        nodeAdapter?.yogaNode?.setAlignSelf(
            YogaFlexConfigs.instance.alignSelfs[alignSelf] ?: YogaAlign.AUTO
        )

        val flexDirection = viewModel.flexDirection ?: 0
        nodeAdapter?.yogaNode?.setFlexDirection(
            YogaFlexConfigs.instance.flexDirections[flexDirection] ?: YogaFlexDirection.ROW
        )

        val flexWrap = viewModel.flexWrap ?: 0
        nodeAdapter?.yogaNode?.setWrap(
            YogaFlexConfigs.instance.flexWraps[flexWrap] ?: YogaWrap.NO_WRAP
        )


        val justifyContent = viewModel.justifyContent ?: 0
        nodeAdapter?.yogaNode?.setJustifyContent(
            YogaFlexConfigs.instance.justifications[justifyContent] ?: YogaJustify.FLEX_START
        )

        // The default codes differ from the others here, but a missing map entry still yields
        // STRETCH for both alignItems and alignContent.
        val alignItems = viewModel.alignItems ?: 4
        nodeAdapter?.yogaNode?.setAlignItems(
            YogaFlexConfigs.instance.alignItems[alignItems] ?: YogaAlign.STRETCH
        )

        val alignContent = viewModel.alignContent ?: 5
        nodeAdapter?.yogaNode?.setAlignContent(
            YogaFlexConfigs.instance.autoAlignments[alignContent] ?: YogaAlign.STRETCH
        )

    }

    /**
     * Supplies WRAP_CONTENT params when none exist, so that applySize can write width and height
     * into them directly.
     */
    private fun ensureLayoutParams(view: View) {
        if (view.layoutParams == null) {
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * 设置padding
     * 水平 horizontal 垂直 vertical  上 top 左 left 下 bottom  右 right
     */
    private fun applyPadding(view: View, viewModel: LayoutViewModel, nodeAdapter: INodeAdapter?) {
        // Per-edge values are read first, each 0 when absent; horizontal and vertical then
        // overwrite the pairs, so paddingLeft "4" with paddingHorizontal "8" gives left 8 and
        // right 8.
        var paddingLeft =
            viewModel.paddingLeft?.let {
                DSLParser.parseMagicValue(it).floatValue()
            } ?: 0f
        var paddingRight =
            viewModel.paddingRight?.let {
                DSLParser.parseMagicValue(it).floatValue()
            } ?: 0f
        var paddingTop = viewModel.paddingTop?.let { DSLParser.parseMagicValue(it).floatValue() } ?: 0f
        var paddingBottom =
            viewModel.paddingBottom?.let {
                DSLParser.parseMagicValue(it).floatValue()
            } ?: 0f

        viewModel.paddingHorizontal?.let {
            paddingLeft = DSLParser.parseMagicValue(it).floatValue()
            paddingRight = DSLParser.parseMagicValue(it).floatValue()
        }

        viewModel.paddingVertical?.let {
            paddingTop = DSLParser.parseMagicValue(it).floatValue()
            paddingBottom = DSLParser.parseMagicValue(it).floatValue()
        }
        // YogaLayout containers take padding on their node so that Yoga places children inside it;
        // any other view gets ordinary Android padding, converted with MagicValue.toInt.
        if (view is YogaLayout) {
            nodeAdapter?.yogaNode?.setPadding(YogaEdge.LEFT, paddingLeft)
            nodeAdapter?.yogaNode?.setPadding(YogaEdge.TOP, paddingTop)
            nodeAdapter?.yogaNode?.setPadding(YogaEdge.RIGHT, paddingRight)
            nodeAdapter?.yogaNode?.setPadding(YogaEdge.BOTTOM, paddingBottom)
        } else {
            view.setPadding(
                MagicValue.toInt(paddingLeft),
                MagicValue.toInt(paddingTop),
                MagicValue.toInt(paddingRight),
                MagicValue.toInt(paddingBottom)
            )
        }
    }

    /**
     * Margin设置
     *
     * 水平 horizontal 垂直 vertical  上 top 左 left 下 bottom  右 right
     */
    private fun applyMargin(viewModel: LayoutViewModel, nodeAdapter: INodeAdapter?) {
        var marginLeft =
            viewModel.marginLeft?.let {
                DSLParser.parseMagicValue(it).floatValue()
            } ?: 0f
        var marginRight =
            viewModel.marginRight?.let {
                DSLParser.parseMagicValue(it).floatValue()
            } ?: 0f
        var marginTop = viewModel.marginTop?.let { DSLParser.parseMagicValue(it).floatValue() } ?: 0f
        var marginBottom =
            viewModel.marginBottom?.let {
                DSLParser.parseMagicValue(it).floatValue()
            } ?: 0f
        // Same precedence as padding: horizontal and vertical override the single-edge margins
        // when present.
        viewModel.marginHorizontal?.let {
            marginLeft = DSLParser.parseMagicValue(it).floatValue()
            marginRight = DSLParser.parseMagicValue(it).floatValue()
        }
        viewModel.marginVertical?.let {
            marginTop = DSLParser.parseMagicValue(it).floatValue()
            marginBottom = DSLParser.parseMagicValue(it).floatValue()
        }
        // All four edges are always written, using 0 where no value was given, so margins from an
        // earlier call do not remain.
        nodeAdapter?.yogaNode?.setMargin(YogaEdge.LEFT, marginLeft)
        nodeAdapter?.yogaNode?.setMargin(YogaEdge.TOP, marginTop)
        nodeAdapter?.yogaNode?.setMargin(YogaEdge.RIGHT, marginRight)
        nodeAdapter?.yogaNode?.setMargin(YogaEdge.BOTTOM, marginBottom)
    }

    /**
     * 布局主函数
     */
    override fun applyLayout(view: View, layout: LayoutViewModel, nodeAdapter: INodeAdapter?) {
        // Must run before applySize, which dereferences layoutParams without a null check.
        ensureLayoutParams(view)
        //文本居中（默认左对齐，并垂直居中）
        if (view is TextView) {
            // The textAlign code, or 3 when absent, is OR'd with 0x10 so that the vertical flag is
            // added whatever horizontal value is given.
            view.gravity = (layout.textAlign
                ?: 3) or 0x10
        }
        applySize(view, layout, nodeAdapter)
        applyFlex(layout, nodeAdapter)
        applyPadding(view, layout, nodeAdapter)
        applyMargin(layout, nodeAdapter)
        applyPosition(layout, nodeAdapter)
    }

    /**
     * 设置border背景等与样式相关的函数
     */
    override fun applyStyle(view: View, style: StyleViewModel, nodeAdapter: INodeAdapter?) {
        // The width goes through intValue before being passed as a float, so the node gets a whole
        // number, and it is applied to every edge at once.
        if (style.borderWidth != null) {
            nodeAdapter?.yogaNode?.setBorder(
                YogaEdge.ALL,
                DSLParser.parseMagicValue(style.borderWidth!!).intValue().toFloat()
            )
        }
    }

    override fun createContainer(context: Context): ViewGroup {
        return MagicYogaLayout(context)
    }

    /**
     * 构建自己的nodeAdapter
     */
    override fun createNodeAdapter(parent: ViewGroup, child: View): INodeAdapter {
        // For any parent other than MagicYogaLayout the node stays null and the adapter wraps
        // null, which makes addViewWithNode fall back to plain addView.
        var node: YogaNode? = null
        if (parent is MagicYogaLayout) {
            node = parent.createChildNode(child)
        }

        return INodeAdapter.YogaNodeAdapter(node)
    }

    override fun addViewWithNode(parent: ViewGroup, child: View, nodeAdapter: INodeAdapter?) {
        // The Yoga path needs both a MagicYogaLayout parent and a non-null node; if either is
        // missing, the child is added without a node.
        if (parent is MagicYogaLayout && nodeAdapter?.yogaNode != null) {
            parent.addYogaView(child, nodeAdapter.yogaNode!!)
        } else {
            addView(parent, child)
        }
    }

    override fun addViewAtWithNode(
        parent: ViewGroup,
        child: View,
        index: Int,
        nodeAdapter: INodeAdapter?
    ) {
        if (parent is MagicYogaLayout && nodeAdapter?.yogaNode != null) {
            // Same rule as addViewWithNode, but it keeps the requested child index on both paths.
            parent.addYogaView(child, nodeAdapter.yogaNode!!, index)
        } else {
            addViewAt(parent, child, index)
        }
    }

    /**
     * 直接添加
     */
    override fun addViewAt(parent: ViewGroup, child: View, index: Int) {
        // Adds only to the Android view hierarchy; no Yoga node is created or attached here.
        parent.addView(child, index)
    }

    /**
     * The returned BorderTextView is still a TextView, so applyLayout's gravity branch applies to
     * it.
     */
    override fun createTextView(context: Context): TextView {
        return BorderTextView(context)
    }

    override fun createImageView(context: Context): ImageView {
        return BorderImageView(context)
    }

    override fun addView(parent: ViewGroup, child: View) {
        parent.addView(child)
    }

    /**
     * Returns the plain ViewGroup child index, which is -1 when the child is not in the parent.
     */
    override fun indexOfView(parent: ViewGroup, child: View): Int {
        return parent.indexOfChild(child)
    }
}
