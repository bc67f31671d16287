/*
 * Provides the pull-to-refresh header for SmartRefreshLayout, drawn as an indeterminate
 * ProgressBar inflated from a layout. The bar is tinted once during construction. onInitialized
 * and onStateChanged are empty, and onMoving and onFinish pass straight to InternalAbstract, so
 * the header adds only its look to the base behaviour.
 */
package com.cytavel.userbundle.business.mev2.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import com.cytavel.majia.R
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.internal.InternalAbstract

class MineRefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : InternalAbstract(context, attrs, defStyleAttr), RefreshHeader {

    /**
     * Stays null if the inflated layout has no progressBar id; then the tint step does nothing.
     */
    var progressBar: ProgressBar? = null

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.user_me_v2_refresh_header, this)
        progressBar = findViewById(R.id.progressBar)
        initProgressBarColor()
    }

    fun initProgressBarColor() {
        // A single color is wrapped in a ColorStateList, so every view state gets the same tint on
        // the spinner.
        val mCircularProgressDrawable = ColorStateList.valueOf(
            context.resources.getColor(R.color.user_color_008bff)
        )
        progressBar?.indeterminateTintList = mCircularProgressDrawable
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
        super.onMoving(isDragging, percent, offset, height, maxDragHeight)
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        // Returns whatever value InternalAbstract computes for finishing.
        return super.onFinish(layout, success)
    }
}
