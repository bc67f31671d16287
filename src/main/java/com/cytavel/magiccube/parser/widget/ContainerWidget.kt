/*
 * Wraps a container view made by the view engine and places child widgets' views in it. Adding
 * goes through the engine with the child's node adapter, which is null for widgets that are not
 * BaseWidget. Membership and removal check the Android parent directly.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.view.ViewGroup

/**
 * A container node; its children's views are added through the engine with their node adapters.
 */
open class ContainerWidget(context: Context) : BaseWidget<ViewGroup>(context) {

    override fun initView(): ViewGroup = viewEngine.createContainer(context)

    fun addChild(widget: IWidget) {
        viewEngine.addViewWithNode(view, widget.view, (widget as? BaseWidget<*>)?.nodeAdapter)
    }

    fun addChild(widget: IWidget, index: Int) {
        viewEngine.addViewAtWithNode(view, widget.view, index, (widget as? BaseWidget<*>)?.nodeAdapter)
    }

    fun contains(widget: IWidget): Boolean = widget.view.parent === view

    fun removeChild(widget: IWidget) {
        if (contains(widget)) view.removeView(widget.view)
    }

    fun indexOfChild(widget: IWidget): Int = viewEngine.indexOfView(view, widget.view)
}
