package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.property.StringProperty

/**
 * One node of a DSL card: its type, the m-if / m-for directives and the blocks shared by every
 * node (layout, style, click action, report).
 */
open class BaseViewModel {

    @StringProperty
    var type: String? = null

    /**
     * m-if：条件表达式
     */
    @StringProperty
    var mIf: String? = null

    /**
     * m-for：列表表达式，每一项以 scopePrefixName 为名访问
     */
    @StringProperty
    var mFor: String? = null

    @StringProperty
    var scopePrefixName: String? = null

    /**
     * 布局引擎名（flex / yoga）
     */
    @StringProperty
    var engine: String? = null

    var layout: LayoutViewModel? = null

    var style: StyleViewModel? = null

    var action: ActionViewModel? = null

    var report: ReportModel? = null

    fun hasIf(): Boolean = !mIf.isNullOrBlank()

    fun hasFor(): Boolean = !mFor.isNullOrBlank()
}
