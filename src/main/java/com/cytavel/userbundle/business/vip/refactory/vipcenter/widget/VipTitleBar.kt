package com.cytavel.userbundle.business.vip.refactory.vipcenter.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.cytavel.majia.R

/** The member pages' title bar: back closes the page, the rule button calls the page's listener. */
class VipTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.vip_view_title_bar, this)
        findViewById<View>(R.id.vipBackIv).setOnClickListener { (context as? Activity)?.finish() }
    }

    fun setRuleClickListener(listener: (View) -> Unit) {
        findViewById<View>(R.id.vipRuleTv).setOnClickListener(listener)
    }
}
