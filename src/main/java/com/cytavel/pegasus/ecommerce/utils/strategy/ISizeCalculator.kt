/*
 * Fills a target size from a measured view or from column layout parameters.
 */
package com.cytavel.pegasus.ecommerce.utils.strategy

import android.view.View

/**
 * 计算
 */
interface ISizeCalculator {
    fun measure(view: View)
    fun calculateSize(scale: String?,padding: Int,columns: Int,horizontalSpacing: Int)
}
