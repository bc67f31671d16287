/*
 * Holds the per-page layout settings: column style, layout engine, column count, spacing, margins,
 * refresh and notify strategies, and the exposure strategy. setLayoutMode packs the style and the
 * engine into one number, and subclasses may override interceptStartUrl, which returns false here.
 */
package com.cytavel.library.lego.engine

import android.content.Context
import com.cytavel.library.lego.engine.service.IPreLoadLayoutService
import com.cytavel.library.lego.helper.DslItemHelper
import com.cytavel.library.lego.support.expose.DefaultValidExposeStrategy
import com.cytavel.library.lego.support.expose.ValidExposeStrategy

open class LayoutConfig {

    companion object {
        /**
         * 全宽样式
         */
        const val STYLE_NONE = 0

        /**
         * 单列
         */
        const val STYLE_SINGLE = 1

        /**
         * 双列
         */
        const val STYLE_DOUBLE = 2

        /**
         * 三列
         */
        const val STYLE_TRIPLE = 3
    }

    /**
     * Stays full width until setLayoutMode or a caller changes it.
     */
    var styleIndex: Int = STYLE_NONE

    var preLoadLayoutService: IPreLoadLayoutService? = null

    var layoutEngine = LayoutEngine.V_LAYOUT


    /**
     * 列数
     */
    var columnCount: Int = 0x02

    /**
     * False only for index 0, so an index with no named constant, such as 5 from
     * setLayoutMode(25), still counts as styled.
     */
    val isStyled: Boolean
        get() = styleIndex != STYLE_NONE

    var dataRefreshStrategy = DataRefreshStrategy.AFTER_MODULE_CREATE

    var moduleNotifyStrategy = ModuleNotifyStrategy.AFTER_CREATE

    /**
     * 设置瀑布流多布局
     */
    fun setLayoutMode(layoutMode: Int) {
        // The ones digit is the style: 23 gives STYLE_TRIPLE, and 10 gives STYLE_NONE.
        styleIndex = layoutMode % 10
        // The tens digit picks the engine, and only 2 selects STAGGER_RV: 23 gives a staggered
        // triple layout, while 13 or 3 stays on V_LAYOUT.
        layoutEngine = if (layoutMode / 10 == 2) {
            LayoutEngine.STAGGER_RV
        } else {
            LayoutEngine.V_LAYOUT
        }
    }

    /**
     * 横向间距
     */
    var horizontalSpacing = 16F

    /**
     * 纵向间距
     */
    var verticalSpacing = 12F

    var leftMargin: Int? = null

    var rightMargin: Int? = null

    var exposeStrategy: ValidExposeStrategy = DefaultValidExposeStrategy()

    internal val dslItemHelper = DslItemHelper(this)

    open fun interceptStartUrl(context: Context?, url: String?, extra: String? = "", bundle: Any? = null): Boolean {
        return false
    }

    enum class LayoutEngine {
        V_LAYOUT,
        STAGGER_RV
    }

    enum class DataRefreshStrategy {
        AFTER_MODULE_CREATE,

        AFTER_ALL_MODULES_NOTIFY
    }

    enum class ModuleNotifyStrategy {
        AFTER_CREATE,

        AFTER_MODULES_ALL_CREATE
    }
}
