/*
 * Turns a VNode tree into widgets and attaches them under a ContainerWidget host. If the node's
 * widget has no parent yet, a new host is created with the engine named by the view model;
 * otherwise the existing parent container is reused, so a second render redraws in place. Plain
 * nodes get their own widget, with their children rendered inside it. If and for nodes also get a
 * widget in the host, but their children's widgets go into that same host at that widget's index.
 * Widgets are cached on node.widget and reused, and pending children are removed from the host
 * before current children are placed.
 */
package com.cytavel.magiccube.v2.render

import android.content.Context
import android.view.ViewGroup
import com.cytavel.magiccube.parser.engine.Engine
import com.cytavel.magiccube.parser.widget.ContainerWidget
import com.cytavel.magiccube.parser.widget.IWidget
import com.cytavel.magiccube.v2.WidgetFactory
import com.cytavel.magiccube.v2.configs.MagicConfig
import com.cytavel.magiccube.v2.node.VForNode
import com.cytavel.magiccube.v2.node.VIfNode
import com.cytavel.magiccube.v2.node.VNode

class VNodeRender : IRender {
    /**
     * Null until setConfig; passed to every widget obtained on each render.
     */
    private var config: MagicConfig? = null

    override fun setConfig(config: MagicConfig?): IRender {
        this.config = config
        return this
    }

    override fun render(context: Context, vNode: VNode): IWidget? {
        val hostWidget: ContainerWidget
        if (vNode.widget?.parentWidget == null) {
            hostWidget = ContainerWidget(context)
            hostWidget.useEngine(Engine.fromName(vNode.viewModel.engine))
        } else {
            // Throws ClassCastException if the existing parent is not a container.
            hostWidget = vNode.widget!!.parentWidget as ContainerWidget
        }
        val childWidget = renderChild(context, vNode, hostWidget)

        if (childWidget != null) {
            // The host copies the root child's width and height, creating layout params if it has
            // none.
            if (vNode.isRoot()) {
                val childLayoutParams = childWidget.view.layoutParams
                val widthSpec = childLayoutParams.width
                val heightSpec = childLayoutParams.height
                hostWidget.view.layoutParams?.let {
                    it.width = widthSpec
                    it.height = heightSpec
                } ?: run {
                    hostWidget.view.layoutParams = ViewGroup.LayoutParams(widthSpec, heightSpec)
                }
            }
            attachWidget(hostWidget, childWidget)
        }

        // The host is returned, not the child widget.
        return hostWidget
    }

    private fun renderChild(context: Context, node: VNode, hostWidget: ContainerWidget?): IWidget? {
        return if (node is VForNode || node is VIfNode) {
            renderTree(context, node, hostWidget)
        } else {
            renderNode(context, node, hostWidget)
        }
    }

    private fun renderNode(context: Context, node: VNode, hostWidget: ContainerWidget?): IWidget? {
        // create widget and attach to the host widget
        val widget = obtainWidget(context, node) ?: return null
        // Stored before rendering so later ticks and re-renders find and reuse this widget.
        node.widget = widget
        widget.bindTemplate(node.template)
        widget.attachToParent(hostWidget)

        // render widget view
        widget.doRender(node.viewModel, node.template)
        // start() runs only after the view has been rendered.
        node.start()

        // render children if the widget is a container
        if (widget is ContainerWidget) {
            node.children.forEach {
                val subWidget = renderChild(context, it, widget)
                attachWidget(widget, subWidget)
            }
        }

        return widget
    }

    private fun renderTree(context: Context, node: VNode, hostWidget: ContainerWidget?): IWidget? {
        val widget = obtainWidget(context, node) ?: return null
        node.widget = widget

        widget.attachToParent(hostWidget)
        attachWidget(hostWidget, widget)
        detachChildren(node, hostWidget)

        if (node.children.isNotEmpty()) {
            node.children.forEach { child ->
                val index = hostWidget?.indexOfChild(widget) ?: -1
                if (index >= 0) {
                    if (child is VIfNode || child is VForNode) {
                        // A nested if or for child gets its widget inserted first, so its own
                        // renderTree pass can find that widget's index in the host.
                        child.widget = obtainWidget(context, child)
                        child.widget?.let {
                            if (hostWidget != null && !hostWidget.contains(it)) {
                                it.removeViewFromParent()
                                hostWidget.addChild(it, index)
                            }
                        }
                    }
                    val childWidget = renderChild(context, child, hostWidget)
                    // The contains check keeps a re-render from adding a widget the host already
                    // holds.
                    if (childWidget != null && hostWidget != null && !hostWidget.contains(childWidget)) {
                        childWidget.removeViewFromParent()
                        hostWidget.addChild(childWidget, index)
                    }
                }
            }
        }

        return widget
    }

    private fun attachWidget(hostWidget: ContainerWidget?, childWidget: IWidget?) {
        if (hostWidget == null) return
        if (childWidget == null) return
        if (!hostWidget.contains(childWidget)) {
            // The widget is removed from any previous parent before being added, because an
            // Android view can have only one parent.
            childWidget.removeViewFromParent()
            hostWidget.addChild(childWidget)
        }
    }

    private fun detachChildren(node: VNode, hostWidget: ContainerWidget?) {
        // The list stays locked while its widgets are removed and it is cleared. Children of
        // pending if or for nodes are removed too, because they live in the same host rather than
        // inside the pending node's widget.
        synchronized(node.pendingChildren) {
            if (node.pendingChildren.isNotEmpty()) {
                node.pendingChildren.forEach {
                    it.widget?.let { widget ->
                        hostWidget?.removeChild(widget)
                    }

                    if (it is VIfNode || it is VForNode) {
                        it.children.forEach { child ->
                            child.widget?.let { widget ->
                                hostWidget?.removeChild(widget)
                            }
                        }
                    }
                }
            }
            node.clearPending()
        }
    }

    private fun obtainWidget(context: Context, node: VNode): IWidget? {
        // A cached widget is reused, and config and template are rebound every time so it sees
        // current values; if createWidget returns null, callers skip that node.
        return (node.widget ?: WidgetFactory.createWidget(context, node, config)).also {
            it?.bindConfig(config)
            it?.bindTemplate(node.template)
        }
    }
}
