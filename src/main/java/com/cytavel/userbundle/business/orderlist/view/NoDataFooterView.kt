/*
 * A centered 12sp footer text for the order list that collapses to zero height when it gets no
 * text, with two padding and color styles that can be applied after construction.
 */
package com.cytavel.userbundle.business.orderlist.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.support.kotlin.extensions.getColorCompat

class NoDataFooterView : AppCompatTextView {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        setTextSize(12f)
        // Inside also, gravity is the text view's own gravity, so the text is centered; these
        // params are only a default until a parent replaces them.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).also {
            gravity = Gravity.CENTER
        }
    }

    private fun updateHeight(show: Boolean) {
        layoutParams?.let {
            // Height 0 hides the footer but keeps it in the layout; assigning the params back
            // makes the new height take effect.
            it.height = if(show) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            layoutParams = it
        }
    }

    fun setFooterText(txt: String?) {
        text = txt?: ""
        updateHeight(!txt.isNullOrEmpty())
    }

    fun setNoDataLayout() {
        setPadding(0, DeviceUtil.dp2px(context, 20f), 0, DeviceUtil.dp2px(context, 20f))
        setTextColor(getColorCompat(R.color.text_color_999999))
    }

    fun setNoDataLayoutV2() {
        setPadding(0, DeviceUtil.dp2px(context, 16f), 0, DeviceUtil.dp2px(context, 16f))
        setTextColor(getColorCompat(R.color.text_color_666666))
    }
}
