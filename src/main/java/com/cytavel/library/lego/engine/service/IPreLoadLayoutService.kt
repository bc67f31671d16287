package com.cytavel.library.lego.engine.service

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Inflates layouts ahead of use and hands each out once by its key.
 */
interface IPreLoadLayoutService {
    fun addView(layoutKey: String, layoutId: Int, parent: ViewGroup?, count: Int)
    fun getLayout(key: String, context: Context?): View?
    fun preloadByModuleCache(context: Context?, pageKey: String, parent: ViewGroup?)
    fun preloadLayout(context: Context?, layoutKey: String, layoutId: Int, parent: ViewGroup?, count: Int)
    fun setEnable(enable: Boolean)
    fun startInflate(context: Context?)
}
