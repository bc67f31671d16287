/*
 * A frame that hosts a MagicBoxLayout and loads DSL content into it. load suspends on
 * loadWithStyleUrl and returns its int code. Each click URL the layout reports goes to
 * onDslClickListener, which is read at click time, so a listener set after load still gets clicks.
 */
package com.cytavel.taskcenter.loader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cytavel.magiccube.v2.configs.MagicInfo
import com.cytavel.magiccube.widget.MagicBoxLayout

class DSLContainer @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    /**
     * The inner layout gets the same attributes and style, fills the width and wraps its height.
     */
    private val dsl: MagicBoxLayout = MagicBoxLayout(context, attributeSet, defStyle).apply {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
    }

    init {
        // Any children are cleared first, so the frame holds only the inner layout.
        removeAllViews()
        addView(dsl)
    }

    internal suspend fun load(styleUrl: String?, orgData: Map<String, Any?>?, magicInfo: MagicInfo?): Int {
        return dsl.loadWithStyleUrl(styleUrl, orgData, magicInfo) { url: String ->
            onDslClickListener?.onDslClick(url)
        }
    }

    var onDslClickListener: OnDslClickListener? = null

    interface OnDslClickListener {
        fun onDslClick(url: String)
    }
}
