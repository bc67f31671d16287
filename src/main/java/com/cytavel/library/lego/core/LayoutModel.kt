/*
 * Holds the layout settings of one adapter. The type fixed at construction decides isGrid and
 * isLinear. Span counts left null can be filled later from a LayoutConfig, and setSpan sets both
 * span values together.
 */
package com.cytavel.library.lego.core

import com.cytavel.library.lego.engine.LayoutConfig

open class LayoutModel(val type: LayoutType = LayoutType.SIMPLE) {
    /**
     * 指定占据几列
     *
     */
    var gridSpan: Int? = null

    /**
     * 指定占据几列 基础弹性占位
     */
    var gridSpanBase: Int? = null

    var paddingTop: Int = 0

    /**
     * 底边距
     */
    var bottomMargin: Int = 0
    /**
     * item左边距边距
     */
    var leftMargin: Int = 0
    /**
     * item右边距
     */
    var rightMargin: Int = 0
    /**
     * item权重
     */
    var weight: Float = 0f

    /**
     * ItemViewAdapter reads this for applyItemLayoutParams and replaces zero or negative values
     * with -2.
     */
    var spanIndex: Int = 0
    /**
     * 查找偏移
     */
    var offset = 0

    var extras: FloatArray = FloatArray(0)

    /** Whether grid items get side and bottom spacing, and full-width items a divider (STAGGER_RV engine). */
    var gridSpaceEnabled: Boolean = true
    var dividerEnabled: Boolean = true

    /**
     * 列数未设置时使用config中的值
     */
    fun applyConfig(layoutEntity: LayoutModel, config: LayoutConfig?) {
        // Works on the entity passed in, not on this. It does nothing for a null config and fills
        // only values that are still null, so spans set earlier, e.g. by setSpan, are kept.
        config ?: return
        if (null == layoutEntity.gridSpan) {
            layoutEntity.gridSpan = config.leftMargin
        }
        if (null == layoutEntity.gridSpanBase) {
            layoutEntity.gridSpanBase = config.rightMargin
        }
    }

    /**
     *
     * @param span 占据列数
     */
    open fun setSpan(span: Int) {
        // The base value always matches the span here; only applyConfig can leave the two
        // different.
        gridSpan = span;
        gridSpanBase = span
    }

    fun isGrid(): Boolean {
        // STAGGER counts as a grid, so grid-only handling also applies to staggered layouts.
        return (LayoutType.HEADER_GRID == type
                || LayoutType.GRID == type
                || LayoutType.STAGGER == type)
    }

    fun isLinear(): Boolean {
        return LayoutType.LINEAR == type
    }
}
