/*
 * A single guide page that shows an image, a title and a subtitle, plus an enter button. setIsLast
 * shows the button for true and removes it from the layout for false. Clicks on the button are
 * forwarded to the OnGuidViewCallback set through setOnGuidViewCallback.
 */
package com.cytavel.atlas.business.splash.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.cytavel.majia.R

class AppGuideView : FrameLayout {
    private lateinit var menuEnter: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvSubTitle: TextView
    private lateinit var ivGuid: ImageView

    private var onGuidViewCallback: OnGuidViewCallback? = null
    private var isLast: Boolean = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // With attachToRoot set to true, the inflated content is added directly to this
        // FrameLayout, which lets the findViewById lookups below find the child views.
        LayoutInflater.from(context).inflate(R.layout.view_guid, this, true)
        menuEnter = findViewById(R.id.tv_enter)
        tvTitle = findViewById(R.id.tv_title)
        tvSubTitle = findViewById(R.id.tv_sub_title)
        ivGuid = findViewById(R.id.iv_guid_img)
        menuEnter.setOnClickListener {
            // A click made before any callback is set does nothing.
            onGuidViewCallback?.onEnterClick()
        }
    }

    /**
     * 设置引导图信息
     */
    fun setGuidContent(id: Int, title: String? = "", subTitle: String? = "") {
        // id must be a drawable resource id; title and subTitle default to empty strings, and an
        // explicit null clears the text.
        ivGuid.setImageResource(id)
        tvTitle.text = title
        tvSubTitle.text = subTitle
    }

    fun setIsLast(isLast: Boolean) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        menuEnter.visibility = if (isLast) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setOnGuidViewCallback(guidViewCallback: OnGuidViewCallback?) {
        this.onGuidViewCallback = guidViewCallback
    }

    interface OnGuidViewCallback {
        fun onEnterClick()
    }
}
