/*
 * One node of the virtual tree: its view model, type, parent, children, widget, page data and
 * per-item scope data. Engine, data, scope and parent are each mirrored into a Template built from
 * the model, so expressions evaluate against them. Children leaving the tree are parked in
 * pendingChildren rather than destroyed at once. clearPending destroys them later, and destroy()
 * recurses through the live children.
 */
package com.cytavel.magiccube.v2.node

import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.parser.widget.IWidget
import com.cytavel.magiccube.v2.data.Data
import com.cytavel.magiccube.v2.data.SafeMap
import com.cytavel.magiccube.v2.data.ScopeData
import com.cytavel.magiccube.v2.js.IJsEngine
import com.cytavel.magiccube.v2.template.Template
import com.cytavel.magiccube.v2.template.TemplateFactory

open class VNode {

    val viewModel: BaseViewModel
    val type: String
    var parent: VNode? = null
    var children: ArrayList<VNode> = arrayListOf()
    var widget: IWidget? = null
    var data: Data? = null
    var scopeData: ScopeData? = null
    private var jsEngine: IJsEngine? = null
    var pendingChildren: ArrayList<VNode> = arrayListOf()

    val template: Template

    /**
     * The result depends on the data, scope, parent and JS engine bound to the template
     * beforehand.
     */
    fun findData(key: String): SafeMap {
        return template.evaluate(key)
    }

    constructor(model: BaseViewModel, type: String) {
        viewModel = model
        this.type = type

        // 构建数据模板引擎
        template = TemplateFactory.createTemplate(model)
    }

    fun setJsEngine(jsEngine: IJsEngine) {
        this.jsEngine = jsEngine
        template.setJsEngine(jsEngine)
    }

    fun isRoot(): Boolean {
        return parent == null
    }

    /**
     * 每次数据更新，触发函数
     */
    open fun update() {
        template.update()
    }

    open fun start() {

    }
    open fun destroy() {
        children.forEach {
            it.destroy()
        }
    }

    /**
     * Moves every child to pending without destroying it. The nodes are destroyed on the next
     * clearPending.
     */
    fun stashChildren() {
        synchronized(pendingChildren) {
            pendingChildren.addAll(children)
        }
        children.clear()
    }

    /**
     * Destroys each parked node and empties the pending list.
     */
    fun clearPending() {
        synchronized(pendingChildren) {
            pendingChildren.forEach {
                it.destroy()
            }
            pendingChildren.clear()
        }
    }

    /**
     * Moves only the given nodes from children to pending.
     */
    fun detachChildren(nodes: List<VNode>) {
        synchronized(pendingChildren) {
            pendingChildren.addAll(nodes)
        }
        children.removeAll(nodes)
    }

    /**
     * Duplicates are skipped, judged by contains, so adding the same node twice keeps one entry.
     */
    fun addChild(vNode: VNode) {
        if (!children.contains(vNode)) {
            children.add(vNode)
        }
    }

    fun bindData(data: Data) {
        this.data = data
        template.setData(data)
    }

    fun bindScopeData(data: ScopeData?) {
        this.scopeData = data
        template.setScopeData(data)
    }

    fun bindParent(vNode: VNode?) {
        this.parent = vNode
        template.setParent(vNode?.template) //TODO: 是否应该为 null ??
    }
}
