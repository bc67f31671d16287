/*
 * Inflates the enter-widget layout into this RelativeLayout and fills its title, main icon and
 * corner badge from one GridInfo; dismiss then hides only the badge.
 */
package com.cytavel.userbundle.business.me.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.cytavel.imageloader.loadImage
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.userbundle.business.me.model.entity.GridInfo
import kotlinx.android.synthetic.main.user_view_main_enter_widget.view.*

class MainEnterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr){

    init {
        // The root is this view, so the inflated children are attached here, which the synthetic
        // view lookups in bindData rely on.
        LayoutInflater.from(context).inflate(R.layout.user_view_main_enter_widget, this)
    }

    /**
     * 微件-绑定UI数据
     */
    fun bindData(info: GridInfo){
        //主文字
        tv_main_name.text=info.mainTitle
        //主图标logo
        iv_main_avatar.loadImage(info.logoPath)
        //上角图标
        iv_main_badge.loadImage(info.scriptUrl)
    }


    /**
     * 隐藏角标
     */
    fun dismiss() {
        // bindData never changes visibility, so once hidden the badge stays hidden even after
        // later rebinds of this view.
        this.iv_main_badge.hide()
    }


}
