// Stand-in for Yoga's layout engine (libyoga, which the served com.facebook.yoga classes reach through JNI and
// whose native library does not load on the JVM under Robolectric): a YogaNode in plain Kotlin. Each node lays
// its children out on one line along its flex direction: they are sized by their style, measure function or own
// children, grown or shrunk by flex-grow/flex-shrink, placed by justify-content and aligned across by
// align-items/align-self (stretch, start, center, end). Margins, padding, borders, point and percent sizes,
// min/max, aspect ratio, relative offsets and absolute children count; wrapping, baselines and right-to-left
// are kept but laid out as one line from the left.
package com.facebook.yoga.android

import com.facebook.yoga.YogaAlign
import com.facebook.yoga.YogaBaselineFunction
import com.facebook.yoga.YogaConstants
import com.facebook.yoga.YogaDirection
import com.facebook.yoga.YogaDisplay
import com.facebook.yoga.YogaEdge
import com.facebook.yoga.YogaFlexDirection
import com.facebook.yoga.YogaJustify
import com.facebook.yoga.YogaMeasureFunction
import com.facebook.yoga.YogaMeasureMode
import com.facebook.yoga.YogaMeasureOutput
import com.facebook.yoga.YogaNode
import com.facebook.yoga.YogaOverflow
import com.facebook.yoga.YogaPositionType
import com.facebook.yoga.YogaUnit
import com.facebook.yoga.YogaValue
import com.facebook.yoga.YogaWrap
import java.util.EnumMap

class YogaJavaNode : YogaNode() {
    private val children = ArrayList<YogaJavaNode>()
    private var owner: YogaJavaNode? = null
    private var data: Any? = null
    private var measureFunction: YogaMeasureFunction? = null
    private var baselineFunction: YogaBaselineFunction? = null
    private var referenceBaseline = false
    private var dirty = true
    private var newLayout = true

    private var direction = YogaDirection.INHERIT
    private var flexDirection = YogaFlexDirection.COLUMN
    private var justifyContent = YogaJustify.FLEX_START
    private var alignItems = YogaAlign.STRETCH
    private var alignSelf = YogaAlign.AUTO
    private var alignContent = YogaAlign.FLEX_START
    private var positionType = YogaPositionType.RELATIVE
    private var wrap = YogaWrap.NO_WRAP
    private var overflow = YogaOverflow.VISIBLE
    private var display = YogaDisplay.FLEX
    private var flex = UNDEFINED
    private var flexGrow = 0f
    private var flexShrink = 0f
    private var aspectRatio = UNDEFINED
    private val sizes = HashMap<String, YogaValue>()
    private val margins = EnumMap<YogaEdge, YogaValue>(YogaEdge::class.java)
    private val paddings = EnumMap<YogaEdge, YogaValue>(YogaEdge::class.java)
    private val positions = EnumMap<YogaEdge, YogaValue>(YogaEdge::class.java)
    private val borders = EnumMap<YogaEdge, Float>(YogaEdge::class.java)

    private var layoutX = 0f
    private var layoutY = 0f
    private var layoutWidth = 0f
    private var layoutHeight = 0f
    private var ownerWidth = UNDEFINED

    override fun reset() {
        YogaJavaNode().let { copyStyle(it); measureFunction = null; baselineFunction = null; data = null }
    }

    override fun getChildCount() = children.size

    override fun getChildAt(i: Int): YogaNode = children[i]

    override fun addChildAt(child: YogaNode, i: Int) {
        (child as YogaJavaNode).owner = this
        children.add(i, child)
        dirty()
    }

    override fun setIsReferenceBaseline(isReferenceBaseline: Boolean) {
        referenceBaseline = isReferenceBaseline
    }

    override fun isReferenceBaseline() = referenceBaseline

    override fun removeChildAt(i: Int): YogaNode = children.removeAt(i).also { it.owner = null; dirty() }

    override fun getOwner(): YogaNode? = owner

    override fun getParent(): YogaNode? = owner

    override fun indexOf(child: YogaNode?) = children.indexOf(child)

    override fun calculateLayout(width: Float, height: Float) {
        layout(UNDEFINED, UNDEFINED, UNDEFINED, UNDEFINED, width, height)
        layoutX = margin(YogaEdge.LEFT)
        layoutY = margin(YogaEdge.TOP)
    }

    override fun hasNewLayout() = newLayout

    override fun dirty() {
        dirty = true
        owner?.dirty()
    }

    override fun isDirty() = dirty

    override fun copyStyle(from: YogaNode) {
        val node = from as YogaJavaNode
        direction = node.direction; flexDirection = node.flexDirection; justifyContent = node.justifyContent
        alignItems = node.alignItems; alignSelf = node.alignSelf; alignContent = node.alignContent
        positionType = node.positionType; wrap = node.wrap; overflow = node.overflow; display = node.display
        flex = node.flex; flexGrow = node.flexGrow; flexShrink = node.flexShrink; aspectRatio = node.aspectRatio
        sizes.clear(); sizes.putAll(node.sizes)
        listOf(margins to node.margins, paddings to node.paddings, positions to node.positions).forEach { (to, of) -> to.clear(); to.putAll(of) }
        borders.clear(); borders.putAll(node.borders)
        dirty()
    }

    override fun markLayoutSeen() {
        newLayout = false
    }

    override fun getStyleDirection() = direction
    override fun setDirection(direction: YogaDirection) { this.direction = direction; dirty() }
    override fun getFlexDirection() = flexDirection
    override fun setFlexDirection(flexDirection: YogaFlexDirection) { this.flexDirection = flexDirection; dirty() }
    override fun getJustifyContent() = justifyContent
    override fun setJustifyContent(justifyContent: YogaJustify) { this.justifyContent = justifyContent; dirty() }
    override fun getAlignItems() = alignItems
    override fun setAlignItems(alignItems: YogaAlign) { this.alignItems = alignItems; dirty() }
    override fun getAlignSelf() = alignSelf
    override fun setAlignSelf(alignSelf: YogaAlign) { this.alignSelf = alignSelf; dirty() }
    override fun getAlignContent() = alignContent
    override fun setAlignContent(alignContent: YogaAlign) { this.alignContent = alignContent; dirty() }
    override fun getPositionType() = positionType
    override fun setPositionType(positionType: YogaPositionType) { this.positionType = positionType; dirty() }
    override fun getWrap() = wrap
    override fun setWrap(flexWrap: YogaWrap) { wrap = flexWrap; dirty() }
    override fun getOverflow() = overflow
    override fun setOverflow(overflow: YogaOverflow) { this.overflow = overflow; dirty() }
    override fun getDisplay() = display
    override fun setDisplay(display: YogaDisplay) { this.display = display; dirty() }

    /** flex > 0 grows by it, flex < 0 shrinks by -flex (as Yoga without web defaults). */
    override fun getFlex() = flex
    override fun setFlex(flex: Float) {
        this.flex = flex
        flexGrow = if (flex > 0) flex else 0f
        flexShrink = if (flex < 0) -flex else 0f
        dirty()
    }

    override fun getFlexGrow() = flexGrow
    override fun setFlexGrow(flexGrow: Float) { this.flexGrow = flexGrow; dirty() }
    override fun getFlexShrink() = flexShrink
    override fun setFlexShrink(flexShrink: Float) { this.flexShrink = flexShrink; dirty() }
    override fun getFlexBasis() = size("flexBasis", AUTO)
    override fun setFlexBasis(flexBasis: Float) = set("flexBasis", flexBasis, YogaUnit.POINT)
    override fun setFlexBasisPercent(percent: Float) = set("flexBasis", percent, YogaUnit.PERCENT)
    override fun setFlexBasisAuto() = set("flexBasis", UNDEFINED, YogaUnit.AUTO)

    override fun getMargin(edge: YogaEdge) = margins[edge] ?: NONE
    override fun setMargin(edge: YogaEdge, margin: Float) = put(margins, edge, margin, YogaUnit.POINT)
    override fun setMarginPercent(edge: YogaEdge, percent: Float) = put(margins, edge, percent, YogaUnit.PERCENT)
    override fun setMarginAuto(edge: YogaEdge) = put(margins, edge, UNDEFINED, YogaUnit.AUTO)
    override fun getPadding(edge: YogaEdge) = paddings[edge] ?: NONE
    override fun setPadding(edge: YogaEdge, padding: Float) = put(paddings, edge, padding, YogaUnit.POINT)
    override fun setPaddingPercent(edge: YogaEdge, percent: Float) = put(paddings, edge, percent, YogaUnit.PERCENT)
    override fun getBorder(edge: YogaEdge) = borders[edge] ?: UNDEFINED
    override fun setBorder(edge: YogaEdge, border: Float) { borders[edge] = border; dirty() }
    override fun getPosition(edge: YogaEdge) = positions[edge] ?: NONE
    override fun setPosition(edge: YogaEdge, position: Float) = put(positions, edge, position, YogaUnit.POINT)
    override fun setPositionPercent(edge: YogaEdge, percent: Float) = put(positions, edge, percent, YogaUnit.PERCENT)

    override fun getWidth() = size("width", AUTO)
    override fun setWidth(width: Float) = set("width", width, YogaUnit.POINT)
    override fun setWidthPercent(percent: Float) = set("width", percent, YogaUnit.PERCENT)
    override fun setWidthAuto() = set("width", UNDEFINED, YogaUnit.AUTO)
    override fun getHeight() = size("height", AUTO)
    override fun setHeight(height: Float) = set("height", height, YogaUnit.POINT)
    override fun setHeightPercent(percent: Float) = set("height", percent, YogaUnit.PERCENT)
    override fun setHeightAuto() = set("height", UNDEFINED, YogaUnit.AUTO)
    override fun getMinWidth() = size("minWidth", NONE)
    override fun setMinWidth(minWidth: Float) = set("minWidth", minWidth, YogaUnit.POINT)
    override fun setMinWidthPercent(percent: Float) = set("minWidth", percent, YogaUnit.PERCENT)
    override fun getMinHeight() = size("minHeight", NONE)
    override fun setMinHeight(minHeight: Float) = set("minHeight", minHeight, YogaUnit.POINT)
    override fun setMinHeightPercent(percent: Float) = set("minHeight", percent, YogaUnit.PERCENT)
    override fun getMaxWidth() = size("maxWidth", NONE)
    override fun setMaxWidth(maxWidth: Float) = set("maxWidth", maxWidth, YogaUnit.POINT)
    override fun setMaxWidthPercent(percent: Float) = set("maxWidth", percent, YogaUnit.PERCENT)
    override fun getMaxHeight() = size("maxHeight", NONE)
    override fun setMaxHeight(maxheight: Float) = set("maxHeight", maxheight, YogaUnit.POINT)
    override fun setMaxHeightPercent(percent: Float) = set("maxHeight", percent, YogaUnit.PERCENT)
    override fun getAspectRatio() = aspectRatio
    override fun setAspectRatio(aspectRatio: Float) { this.aspectRatio = aspectRatio; dirty() }

    override fun getLayoutX() = layoutX
    override fun getLayoutY() = layoutY
    override fun getLayoutWidth() = layoutWidth
    override fun getLayoutHeight() = layoutHeight
    override fun getLayoutMargin(edge: YogaEdge) = margin(edge)
    override fun getLayoutPadding(edge: YogaEdge) = padding(edge)
    override fun getLayoutBorder(edge: YogaEdge) = border(edge)
    override fun getLayoutDirection(): YogaDirection = YogaDirection.LTR

    override fun setMeasureFunction(measureFunction: YogaMeasureFunction?) { this.measureFunction = measureFunction; dirty() }
    override fun setBaselineFunction(baselineFunction: YogaBaselineFunction?) { this.baselineFunction = baselineFunction }
    override fun isMeasureDefined() = measureFunction != null
    override fun isBaselineDefined() = baselineFunction != null
    override fun setData(data: Any?) { this.data = data }
    override fun getData() = data

    override fun print() = println("YogaJavaNode x=$layoutX y=$layoutY w=$layoutWidth h=$layoutHeight children=${children.size}")

    override fun cloneWithoutChildren(): YogaNode = YogaJavaNode().also {
        it.copyStyle(this); it.measureFunction = measureFunction; it.baselineFunction = baselineFunction; it.data = data
    }

    override fun cloneWithChildren(): YogaNode =
        (cloneWithoutChildren() as YogaJavaNode).also { copy -> children.forEach { copy.addChildAt(it.cloneWithChildren(), copy.childCount) } }

    private fun size(key: String, default: YogaValue) = sizes[key] ?: default

    private fun set(key: String, value: Float, unit: YogaUnit) {
        sizes[key] = YogaValue(value, unit)
        dirty()
    }

    private fun put(edges: EnumMap<YogaEdge, YogaValue>, edge: YogaEdge, value: Float, unit: YogaUnit) {
        edges[edge] = YogaValue(value, unit)
        dirty()
    }

    // Edges resolve as Yoga's do (left-to-right): the edge, then start/end, then horizontal/vertical, then all.
    private fun <T> EnumMap<YogaEdge, T>.resolve(edge: YogaEdge): T? = this[edge]
        ?: when (edge) { YogaEdge.LEFT -> this[YogaEdge.START]; YogaEdge.RIGHT -> this[YogaEdge.END]; else -> null }
        ?: this[if (edge == YogaEdge.LEFT || edge == YogaEdge.RIGHT) YogaEdge.HORIZONTAL else YogaEdge.VERTICAL]
        ?: this[YogaEdge.ALL]

    private fun points(value: YogaValue?, base: Float) = resolve(value, base).let { if (it.isNaN()) 0f else it }

    private fun resolve(value: YogaValue?, base: Float): Float = when (value?.unit) {
        YogaUnit.POINT -> value.value
        YogaUnit.PERCENT -> value.value * base / 100
        else -> UNDEFINED
    }

    private fun margin(edge: YogaEdge) = points(margins.resolve(edge), ownerWidth)
    private fun padding(edge: YogaEdge) = points(paddings.resolve(edge), ownerWidth)
    private fun border(edge: YogaEdge) = borders.resolve(edge)?.takeUnless { it.isNaN() } ?: 0f
    private fun inset(edge: YogaEdge) = padding(edge) + border(edge)

    private fun clamp(value: Float, min: Float, max: Float): Float {
        var v = value
        if (!max.isNaN() && v > max) v = max
        if (!min.isNaN() && v < min) v = min
        return v
    }

    private fun minOf(a: Float, b: Float) = if (a.isNaN()) b else if (b.isNaN()) a else kotlin.math.min(a, b)

    /**
     * Sizes this node: [width]/[height] exact when given (else its style's), [maxWidth]/[maxHeight] the room there
     * is; percentages of [ownerW]/[ownerH] (the owner's inner size). Then lays out the children.
     */
    private fun layout(width: Float, height: Float, maxWidth: Float, maxHeight: Float, ownerW: Float, ownerH: Float) {
        ownerWidth = ownerW
        dirty = false
        newLayout = true
        if (display == YogaDisplay.NONE) {
            layoutWidth = 0f; layoutHeight = 0f
            return
        }
        val minW = resolve(getMinWidth(), ownerW)
        val minH = resolve(getMinHeight(), ownerH)
        val maxW = minOf(maxWidth, resolve(getMaxWidth(), ownerW))
        val maxH = minOf(maxHeight, resolve(getMaxHeight(), ownerH))
        var w = if (width.isNaN()) resolve(getWidth(), ownerW) else width
        var h = if (height.isNaN()) resolve(getHeight(), ownerH) else height
        if (!aspectRatio.isNaN()) {
            if (w.isNaN() && !h.isNaN()) w = h * aspectRatio else if (h.isNaN() && !w.isNaN()) h = w / aspectRatio
        }
        if (!w.isNaN()) w = clamp(w, minW, maxW)
        if (!h.isNaN()) h = clamp(h, minH, maxH)
        val insetW = inset(YogaEdge.LEFT) + inset(YogaEdge.RIGHT)
        val insetH = inset(YogaEdge.TOP) + inset(YogaEdge.BOTTOM)
        val measure = measureFunction
        if (measure != null && children.isEmpty()) {
            if (w.isNaN() || h.isNaN()) {
                val out = measure.measure(this, (if (w.isNaN()) maxW else w) - insetW, mode(w, maxW),
                    (if (h.isNaN()) maxH else h) - insetH, mode(h, maxH))
                if (w.isNaN()) w = clamp(YogaMeasureOutput.getWidth(out) + insetW, minW, maxW)
                if (h.isNaN()) h = clamp(YogaMeasureOutput.getHeight(out) + insetH, minH, maxH)
            }
        } else {
            val size = layoutChildren(w, h, maxW, maxH, insetW, insetH)
            if (w.isNaN()) w = clamp(size.first, minW, maxW)
            if (h.isNaN()) h = clamp(size.second, minH, maxH)
            place(w, h, insetW, insetH)
        }
        layoutWidth = w
        layoutHeight = h
    }

    private fun mode(size: Float, max: Float) = when {
        !size.isNaN() -> YogaMeasureMode.EXACTLY
        !max.isNaN() -> YogaMeasureMode.AT_MOST
        else -> YogaMeasureMode.UNDEFINED
    }

    private val row get() = flexDirection == YogaFlexDirection.ROW || flexDirection == YogaFlexDirection.ROW_REVERSE

    // A child's sizes and margins along this node's main and cross axes, and its alignment here.
    private fun main(child: YogaJavaNode) = if (row) child.layoutWidth else child.layoutHeight
    private fun cross(child: YogaJavaNode) = if (row) child.layoutHeight else child.layoutWidth
    private fun marginMain(child: YogaJavaNode) =
        if (row) child.margin(YogaEdge.LEFT) + child.margin(YogaEdge.RIGHT) else child.margin(YogaEdge.TOP) + child.margin(YogaEdge.BOTTOM)
    private fun marginCross(child: YogaJavaNode) =
        if (row) child.margin(YogaEdge.TOP) + child.margin(YogaEdge.BOTTOM) else child.margin(YogaEdge.LEFT) + child.margin(YogaEdge.RIGHT)
    private fun align(child: YogaJavaNode) = if (child.alignSelf == YogaAlign.AUTO) alignItems else child.alignSelf
    private fun styleCross(child: YogaJavaNode, innerW: Float, innerH: Float) =
        if (row) resolve(child.getHeight(), innerH) else resolve(child.getWidth(), innerW)

    /** Lays [child] out with the sizes given along this node's main and cross axes. */
    private fun layoutChild(child: YogaJavaNode, main: Float, cross: Float, maxMain: Float, maxCross: Float, innerW: Float, innerH: Float) =
        if (row) child.layout(main, cross, maxMain, maxCross, innerW, innerH) else child.layout(cross, main, maxCross, maxMain, innerW, innerH)

    private fun inFlow() = children.filter { it.display != YogaDisplay.NONE && it.positionType != YogaPositionType.ABSOLUTE }

    /** Sizes the children in flow along the main axis; answers the content size (with insets). */
    private fun layoutChildren(w: Float, h: Float, maxW: Float, maxH: Float, insetW: Float, insetH: Float): Pair<Float, Float> {
        val innerW = w - insetW
        val innerH = h - insetH
        val innerMain = if (row) innerW else innerH
        val innerCross = if (row) innerH else innerW
        val roomMain = if (row) maxW - insetW else maxH - insetH
        val roomCross = if (row) maxH - insetH else maxW - insetW
        val items = inFlow()
        children.filter { it.display == YogaDisplay.NONE }.forEach { it.layout(0f, 0f, UNDEFINED, UNDEFINED, innerW, innerH) }
        fun crossFor(child: YogaJavaNode, room: Float) =
            if (align(child) == YogaAlign.STRETCH && styleCross(child, innerW, innerH).isNaN() && !room.isNaN()) room - marginCross(child) else UNDEFINED
        val bases = items.map { child ->
            val basis = resolve(child.getFlexBasis(), innerMain)
            if (!basis.isNaN()) basis else {
                val room = (if (innerMain.isNaN()) roomMain else innerMain) - marginMain(child)
                layoutChild(child, UNDEFINED, crossFor(child, innerCross), room, innerCross.takeUnless { it.isNaN() } ?: roomCross, innerW, innerH)
                main(child)
            }
        }.toMutableList()
        val used = items.indices.sumOf { (bases[it] + marginMain(items[it])).toDouble() }.toFloat()
        val available = if (!innerMain.isNaN()) innerMain else if (!roomMain.isNaN() && used > roomMain) roomMain else UNDEFINED
        if (!available.isNaN()) {
            val free = available - used
            val grow = items.sumOf { it.flexGrow.toDouble() }.toFloat()
            val shrink = items.indices.sumOf { (items[it].flexShrink * bases[it]).toDouble() }.toFloat()
            items.indices.forEach {
                if (free > 0 && grow > 0) bases[it] += free * items[it].flexGrow / grow
                if (free < 0 && shrink > 0) bases[it] = kotlin.math.max(0f, bases[it] + free * items[it].flexShrink * bases[it] / shrink)
            }
        }
        items.forEachIndexed { i, child ->
            layoutChild(child, bases[i], crossFor(child, innerCross), UNDEFINED, (innerCross.takeUnless { it.isNaN() } ?: roomCross) - marginCross(child), innerW, innerH)
        }
        val mainSize = items.sumOf { (main(it) + marginMain(it)).toDouble() }.toFloat()
        val crossSize = items.maxOfOrNull { cross(it) + marginCross(it) } ?: 0f
        return if (row) Pair(mainSize + insetW, crossSize + insetH) else Pair(crossSize + insetW, mainSize + insetH)
    }

    /** Places the children once this node's size is known: stretch, justify, align, offsets, absolute children. */
    private fun place(w: Float, h: Float, insetW: Float, insetH: Float) {
        val innerW = w - insetW
        val innerH = h - insetH
        val innerCross = if (row) innerH else innerW
        val items = inFlow()
        items.filter { align(it) == YogaAlign.STRETCH && styleCross(it, innerW, innerH).isNaN() && cross(it) != innerCross - marginCross(it) }
            .forEach { layoutChild(it, main(it), innerCross - marginCross(it), UNDEFINED, UNDEFINED, innerW, innerH) }
        val free = (if (row) innerW else innerH) - items.sumOf { (main(it) + marginMain(it)).toDouble() }.toFloat()
        val n = items.size
        var pos = when (justifyContent) {
            YogaJustify.CENTER -> free / 2
            YogaJustify.FLEX_END -> free
            YogaJustify.SPACE_AROUND -> if (n > 0) free / n / 2 else 0f
            YogaJustify.SPACE_EVENLY -> free / (n + 1)
            else -> 0f
        }.coerceAtLeast(0f)
        val between = when (justifyContent) {
            YogaJustify.SPACE_BETWEEN -> if (n > 1) free / (n - 1) else 0f
            YogaJustify.SPACE_AROUND -> if (n > 0) free / n else 0f
            YogaJustify.SPACE_EVENLY -> free / (n + 1)
            else -> 0f
        }.coerceAtLeast(0f)
        val reverse = flexDirection == YogaFlexDirection.ROW_REVERSE || flexDirection == YogaFlexDirection.COLUMN_REVERSE
        for (child in items) {
            val startMargin = if (row) child.margin(YogaEdge.LEFT) else child.margin(YogaEdge.TOP)
            val crossStart = if (row) child.margin(YogaEdge.TOP) else child.margin(YogaEdge.LEFT)
            val crossFree = innerCross - cross(child) - marginCross(child)
            val crossPos = crossStart + when (align(child)) {
                YogaAlign.CENTER -> crossFree / 2
                YogaAlign.FLEX_END -> crossFree
                else -> 0f
            }
            var mainPos = pos + startMargin
            if (reverse) mainPos = (if (row) innerW else innerH) - mainPos - main(child)
            pos += main(child) + marginMain(child) + between
            child.layoutX = inset(YogaEdge.LEFT) + (if (row) mainPos else crossPos) + child.offset(YogaEdge.LEFT, YogaEdge.RIGHT, innerW)
            child.layoutY = inset(YogaEdge.TOP) + (if (row) crossPos else mainPos) + child.offset(YogaEdge.TOP, YogaEdge.BOTTOM, innerH)
        }
        children.filter { it.positionType == YogaPositionType.ABSOLUTE && it.display != YogaDisplay.NONE }.forEach { child ->
            val left = resolve(child.positions.resolve(YogaEdge.LEFT), innerW)
            val right = resolve(child.positions.resolve(YogaEdge.RIGHT), innerW)
            val top = resolve(child.positions.resolve(YogaEdge.TOP), innerH)
            val bottom = resolve(child.positions.resolve(YogaEdge.BOTTOM), innerH)
            val cw = if (child.getWidth().unit == YogaUnit.AUTO && !left.isNaN() && !right.isNaN()) w - border(YogaEdge.LEFT) - border(YogaEdge.RIGHT) - left - right - child.margin(YogaEdge.LEFT) - child.margin(YogaEdge.RIGHT) else UNDEFINED
            val ch = if (child.getHeight().unit == YogaUnit.AUTO && !top.isNaN() && !bottom.isNaN()) h - border(YogaEdge.TOP) - border(YogaEdge.BOTTOM) - top - bottom - child.margin(YogaEdge.TOP) - child.margin(YogaEdge.BOTTOM) else UNDEFINED
            child.layout(cw, ch, innerW, innerH, innerW, innerH)
            child.layoutX = when {
                !left.isNaN() -> border(YogaEdge.LEFT) + left + child.margin(YogaEdge.LEFT)
                !right.isNaN() -> w - border(YogaEdge.RIGHT) - right - child.margin(YogaEdge.RIGHT) - child.layoutWidth
                else -> inset(YogaEdge.LEFT) + child.margin(YogaEdge.LEFT)
            }
            child.layoutY = when {
                !top.isNaN() -> border(YogaEdge.TOP) + top + child.margin(YogaEdge.TOP)
                !bottom.isNaN() -> h - border(YogaEdge.BOTTOM) - bottom - child.margin(YogaEdge.BOTTOM) - child.layoutHeight
                else -> inset(YogaEdge.TOP) + child.margin(YogaEdge.TOP)
            }
        }
    }

    /** A relative child's offset: its start position, else minus its end position. */
    private fun offset(start: YogaEdge, end: YogaEdge, base: Float): Float {
        val from = resolve(positions.resolve(start), base)
        if (!from.isNaN()) return from
        val to = resolve(positions.resolve(end), base)
        return if (to.isNaN()) 0f else -to
    }

    private companion object {
        val UNDEFINED = YogaConstants.UNDEFINED
        val AUTO = YogaValue(UNDEFINED, YogaUnit.AUTO)
        val NONE = YogaValue(UNDEFINED, YogaUnit.UNDEFINED)
    }
}
