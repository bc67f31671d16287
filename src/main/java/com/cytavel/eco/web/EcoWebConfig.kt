/*
 * Mutable settings for opening a web page; EcoWebStarter copies each field onto its starter, and
 * an empty url means nothing is opened.
 */
package com.cytavel.eco.web

import android.content.Context
import com.cytavel.majia.R

class EcoWebConfig(var context: Context) {
    /**标题栏上的标题**/
    var title = ""
    /**跳转链接的地址**/
    var url = ""
    /**是否显示标题栏**/
    var showTitleBar = true
    /**是否可以左滑返回**/
    var allowBackGesture = true
    /**状态栏颜色**/
    var statusBarColor = R.color.default_gray_status_bar_color
    /**是否全屏**/
    var fullscreen = false
}
