/*
 * Inflates a header layout with two text views and fills its title and content once, at
 * construction, from this view's XML attributes. Afterwards setHeaderContentText can replace only
 * the content text; the title stays as set from XML.
 */
package com.cytavel.userbundle.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.cytavel.majia.R

/**
 * 登录页头部View
 */
class LoginHeaderBgTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.user_view_login_header_bg_text, this)
        val ca = context.obtainStyledAttributes(
                attrs, com.cytavel.hellobikeatlas.R.styleable.LoginHeaderBgTextView, defStyleAttr, 0
        )
        // styleable indices: 1 = title, 0 = content
        val headerTextTitle = ca.getString(1)
        val headerTextContent = ca.getString(0)
        val headerTitleTv = findViewById<TextView>(R.id.header_title_tv)
        // An unset attribute reads as null and is shown as empty text, which replaces any text the
        // layout itself supplies.
        headerTitleTv?.text = (headerTextTitle ?: "")
        val loginText = findViewById<TextView>(R.id.header_content_tv)
        loginText?.text = (headerTextContent ?: "")
        // Recycling must come after both getString reads, because the TypedArray can't be read
        // once it is recycled.
        ca.recycle()
    }

    /**
     * The view is looked up again on each call rather than cached, and null clears the content.
     */
    fun setHeaderContentText(text: String?) {
        val loginText = findViewById<TextView>(R.id.header_content_tv)
        loginText?.text = (text ?: "")
    }

}
