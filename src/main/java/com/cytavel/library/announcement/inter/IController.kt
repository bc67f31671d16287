package com.cytavel.library.announcement.inter

import android.content.Context

/**
 * What a page does with its announcement bar.
 */
interface IController {
    fun init(context: Context, noticeType: Int, firstLoadCache: Boolean)
    fun onPageIn()
    fun onPageOut()
}
