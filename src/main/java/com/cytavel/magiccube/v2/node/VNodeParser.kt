/*
 * Builds and refreshes the VNode tree for a layout view model. parse walks the model top-down. A
 * model with m-if gets a VIfNode whose single child exists only while the condition is true. A
 * model with m-for gets a VForNode with one child per list item, each holding a ScopeData of item
 * and index. Layout models recurse into childList. update walks the existing tree, rebinding data
 * and scope and creating, reusing or parking m-if and m-for children as their expressions change.
 * Both entry points throw IllegalStateException until setJsEngine has been called.
 */
package com.cytavel.magiccube.v2.node

import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.v2.data.Data
import com.cytavel.magiccube.v2.data.ScopeData
import com.cytavel.magiccube.v2.js.IJsEngine
import com.cytavel.magiccube.v2.render.IRender
import com.cytavel.magiccube.v2.render.VNodeRender

internal class VNodeParser : IVNodeEngine {

    private var jsEngine: IJsEngine? = null

    private val render: IRender = VNodeRender()

    companion object {
        fun newInstance(): VNodeParser {
            return VNodeParser()
        }
    }

    /**
     *  parse and create VNode trees
     */
    override fun parse(viewModel: LayoutViewModel, data: Data): VNode {
        if (jsEngine == null) throw IllegalStateException("IJsEngine 初始化！请初始化 IJsEngine")

        return createNodeWithIf(viewModel, data, null, null)
    }

    override fun getRender(): IRender {
        return render
    }

    /**
     * 更新vNode树
     * update VNode trees
     */
    override fun update(vNode: VNode, data: Data) {
        if (jsEngine == null) throw IllegalStateException("IJsEngine 初始化！请初始化 IJsEngine")
        updateNode(vNode, data, null)
    }

    /**
     * d-scopeData = safeData | any（真实数据）
     *              根据不同节点，拿到不同的数据
     * d-data 是模板数据，全局的，整个页面
     */
    private fun updateNode(
        vNode: VNode, data: Data, scopeData: ScopeData?
    ) {
        // Plain nodes are rebound and updated, then recurse into children when the model is a
        // layout. Their scope passes down unchanged, and only m-for items receive a new ScopeData.
        val viewModel = vNode.viewModel
        when (vNode) {
            is VIfNode -> {
                updateIfNode(viewModel, vNode, data, scopeData)
            }
            is VForNode -> {
                updateForNode(viewModel, vNode, data, scopeData)
            }
            else -> {
                vNode.setJsEngine(getJsEngine())
                vNode.bindData(data)
                vNode.bindScopeData(scopeData)
                vNode.update()

                if (viewModel is LayoutViewModel) {
                    vNode.children.forEach {
                        updateNode(it, data, scopeData)
                    }
                }
            }
        }
    }

    /**
     * 创建同级别的嵌套结构
     * 层级关系，外部调用 addChild 绑定
     */
    private fun createNodeWithIf(
        viewModel: BaseViewModel, data: Data, parent: VNode?, scopeData: ScopeData?
    ): VNode {
        // The condition is evaluated on the VIfNode after bindNode, so it sees the same data and
        // scope. When it is false the wrapper is returned empty, and a later update can build its
        // child.
        return if (viewModel.hasIf()) {
            val ifNode = createIfNode(viewModel, data, scopeData, parent)
            val _if = ifNode.findData(viewModel.mIf!!)
            if (_if.asBoolean() == true) {
                val currentNode =
                    createNodeTree(viewModel, data, ifNode, scopeData)
                ifNode.addChild(currentNode)
            }
            ifNode
        } else {
            createNodeTree(viewModel, data, parent, scopeData)
        }
    }

    /**
     * 统一创建 VNode
     */
    private fun createNode(
        viewModel: BaseViewModel, data: Data, scopeData: ScopeData?, parent: VNode?
    ): VNode {
        // type!! throws when the model has no type.
        val type = viewModel.type!!
        val node = VNode(viewModel, type)
        bindNode(node, data, parent, scopeData)
        return node
    }

    /**
     * 创建同级别 children，不含 m-for if 的节点
     */
    private fun createNodeTree(
        viewModel: BaseViewModel,
        data: Data,
        parent: VNode?,
        scopeData: ScopeData?
    ): VNode {
        // Builds the node for the model itself, ignoring m-for and m-if, which callers already
        // handled, then adds its children.
        val currentNode = createNode(viewModel, data, scopeData, parent)
        if (viewModel is LayoutViewModel) {
            addChildNodes(viewModel, data, currentNode, scopeData)
        }
        return currentNode
    }

    /**
     *  create if2node only if < this layerNode >, contains m-for、m-if
     *  和 createForNode 一样创建有当前 node 层级的 IfNode
     */
    private fun createIfNode(
        viewModel: BaseViewModel, data: Data, scopeData: ScopeData?, parent: VNode?
    ): VNode {
        // The VIfNode shares the view model of the node it wraps, so its template evaluates the
        // same expressions.
        val ifNode = VIfNode(viewModel, "m-if")
        bindNode(ifNode, data, parent, scopeData)
        return ifNode
    }

    /**
     * 创建 m-for 节点
     */
    private fun createForNode(
        viewModel: BaseViewModel, data: Data, parent: VNode?, scopeData: ScopeData?
    ): VNode {
        val forNode = VForNode(viewModel, "m-for")
        bindNode(forNode, data, parent, scopeData)
        return forNode
    }

    private fun getJsEngine(): IJsEngine {
        return jsEngine
            ?: throw IllegalStateException("IJsEngine 初始化！请初始化 IJsEngine")
    }

    override fun setJsEngine(jsEngine: IJsEngine) {
        this.jsEngine = jsEngine
    }

    /**
     * update() runs last, once engine, data, scope and parent are bound, so the template evaluates
     * with all of them in place.
     */
    private fun bindNode(node: VNode, data: Data, parent: VNode?, scopeData: ScopeData?) {
        node.setJsEngine(getJsEngine())
        node.bindData(data)
        node.bindScopeData(scopeData)
        node.bindParent(parent)
        node.update()
    }

    /**
     * only call by createNodeTree
     */
    private fun addChildNodes(
        parentViewModel: LayoutViewModel,
        data: Data,
        parent: VNode,
        scopeData: ScopeData?
    ) {
        // A null childList gives the node no children.
        parentViewModel.childList?.let { children ->
            for (child in children) {
                if (child.hasFor()) {
                    addForNode(child, data, parent, scopeData)
                } else {
                    addNode(child, data, parent, scopeData)
                }
            }
        }
    }

    /**
     * 创建 m-for 层级关系，形成 ndoe
     */
    private fun addForNode(viewModel: BaseViewModel, data: Data, parent: VNode, scopeData: ScopeData?) {
        // Example: a list [a, b, c] gives a VForNode with three children scoped (a, 0), (b, 1) and
        // (c, 2), named by scopePrefixName. A result that is not a list leaves the VForNode empty.
        // Each item passes through createNodeWithIf, so an m-if on the same model is evaluated per
        // item.
        val forNode = createForNode(viewModel, data, parent, scopeData)
        val _for = forNode.findData(viewModel.mFor!!)
        _for.asList()?.forEachIndexed { index, d ->
            val scopeData = ScopeData(d, index)
            scopeData.setScopeName(viewModel.scopePrefixName)
            val parseNode = createNodeWithIf(viewModel, data, forNode, scopeData)
            forNode.addChild(parseNode)
        }
        parent.addChild(forNode)
    }

    private fun addNode(viewModel: BaseViewModel, data: Data, parent: VNode, scopeData: ScopeData?) {
        val childNode = createNodeWithIf(viewModel, data, parent, scopeData)
        parent.addChild(childNode)
    }

    private fun updateIfNode(viewModel: BaseViewModel, node: VNode, data: Data, scopeData: ScopeData?) {
        // Destroys the nodes parked by the previous update first, so a removed subtree survives
        // exactly one update cycle.
        node.clearPending()

        node.setJsEngine(getJsEngine())
        node.bindData(data)
        node.bindScopeData(scopeData)
        node.update()
        val _if = node.findData(viewModel.mIf!!)
        // True reuses the existing child when there is one, otherwise builds it. False parks the
        // child in pending.
        if (_if.asBoolean() == true) {
            if (node.children.isEmpty()) {
                val childNode = createNodeTree(viewModel, data, node, scopeData)
                node.addChild(childNode)
            } else {
                updateNode(node.children[0], data, scopeData)
            }
        } else {
            // m-if 不为 true，移出 children
            node.stashChildren()
        }
    }

    /**
     * 更新 m-for 层级关系
     */
    private fun updateForNode(viewModel: BaseViewModel, node: VNode, data: Data, scopeData: ScopeData?) {
        // Children are matched to list items by index. Example: 5 children and a list now of 3
        // updates children 0 to 2, then detaches 3 and 4 to pending, where the next update
        // destroys them. A null or empty list parks every child.
        node.clearPending()

        node.setJsEngine(getJsEngine())
        node.bindData(data)
        node.bindScopeData(scopeData)
        node.update()
        val _for = node.findData(viewModel.mFor!!)
        _for.asList()?.forEachIndexed { index, d ->
            val scopeData = ScopeData(d, index)

            // 需要绑定 scopePrefixName
            scopeData.setScopeName(viewModel.scopePrefixName)
            // An item beyond the current children is appended as a new subtree. Otherwise the
            // child at that position is rebound to this item's scope, whatever item it showed
            // before.
            if (index >= node.children.size) {
                val parseNode = createNodeWithIf(viewModel, data, node, scopeData)
                node.addChild(parseNode)
            } else {
                val childNode = node.children[index]
                updateNode(childNode, data, scopeData)
            }
        }

        // 处理删除逻辑
        if (_for.asList().isNullOrEmpty()) {
            // _for results is null or empty - clear children
            node.stashChildren()
        } else if (_for.asList()!!.size < node.children.size) {
            // 删除多余的元素
            val subList = node.children.subList(_for.asList()!!.size, node.children.size)
            node.detachChildren(subList)
        }
    }

}
