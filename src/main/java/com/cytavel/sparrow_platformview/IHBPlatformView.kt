/*
 * Defines a native view: init sets it up, getView returns it, destroy releases it.
 */
package com.cytavel.sparrow_platformview

import android.content.Context
import android.view.View

interface IHBPlatformView {

    fun getView():View

    fun init(context: Context, id: Int, args: Any?)

    fun destroy()
}
