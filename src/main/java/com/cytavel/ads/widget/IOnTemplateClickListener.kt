package com.cytavel.ads.widget

/**
 * 广告模板点击监听
 */
interface IOnTemplateClickListener {

    /**
     * 广告模板内部点击
     */
    fun onTemplateInnerClick()

}
