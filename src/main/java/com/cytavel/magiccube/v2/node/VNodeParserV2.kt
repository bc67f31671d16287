/*
 * Builds a VNode tree from a layout view model and a Data object, and later refreshes that tree in
 * place when the data changes. Both parse and update throw until setJsEngine has been called.
 * Every node gets the engine, data, scope data and parent bound, and then update() runs.
 * Conditional view models are wrapped in a VIfNode, and child view models with a for expression
 * become a VForNode holding one child per list item, each with its own ScopeData. refreshNode
 * reuses existing children by position and builds or drops children where the data now differs;
 * countdown nodes call it on every tick and then redraw through the shared render.
 */
package com.cytavel.magiccube.v2.node

import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.v2.data.Data
import com.cytavel.magiccube.v2.data.ScopeData
import com.cytavel.magiccube.v2.ext.log
import com.cytavel.magiccube.v2.js.IJsEngine
import com.cytavel.magiccube.v2.render.IRender
import com.cytavel.magiccube.v2.render.VNodeRender

class VNodeParserV2 : IVNodeEngine {
    /**
     * Null until setJsEngine is called; every node built or refreshed is handed this same engine.
     */
    private var jsEngine: IJsEngine? = null
    /**
     * Shared with callers through getRender and used by countdown nodes to redraw themselves after
     * each tick.
     */
    private var render: IRender = VNodeRender()

    companion object {
        fun create(): VNodeParserV2 = VNodeParserV2()
    }

    override fun parse(
        viewModel: LayoutViewModel,
        data: Data
    ): VNode {
        // Checked before anything is built, so a missing engine fails before any node is created.
        if (jsEngine == null) {
            throw IllegalStateException("IJsEngine 初始化！请初始化 IJsEngine")
        }
        // The root starts with no parent and no scope data; scope data only appears under for
        // nodes.
        return parseNode(viewModel, data, null, null)
    }

    override fun getRender(): IRender = render

    private fun requireJsEngine(): IJsEngine {
        return jsEngine ?: throw IllegalStateException("IJsEngine 初始化！请初始化 IJsEngine")
    }

    private fun createCountingNode(
        viewModel: BaseViewModel,
        data: Data,
        scopeData: ScopeData?,
        parent: VNode?,
    ): VNode {
        // Throws if the view model has no type; the node keeps that type string.
        val node = VCountDownNode(viewModel, viewModel.type!!)
        initNode(node, data, parent, scopeData)
        // On each tick the node is refreshed with the data and scope data the tick supplies, then
        // redrawn, and the two timings are logged.
        node.setCallback(object : VCountDownNode.ICountDownCallback {
            override fun onCountDown(
                node: VNode,
                data: Data,
                scopeData: ScopeData?
            ) {
                // A node that has not been rendered has no widget yet, so its ticks do nothing.
                val widget = node.widget ?: return
                val commonStart = System.currentTimeMillis()
                // The refresh must run before render so the redraw shows the newly evaluated
                // values.
                refreshNode(node, data, scopeData)
                val diffDuration = System.currentTimeMillis() - commonStart
                val renderStart = System.currentTimeMillis()
                render.render(widget.view.context, node)
                val renderDuration = System.currentTimeMillis() - renderStart
                log("tick reDiff duration [${diffDuration}, ${renderDuration}]")
            }
        })
        return node
    }

    private fun createNode(
        viewModel: BaseViewModel,
        data: Data,
        scopeData: ScopeData?,
        parent: VNode?,
    ): VNode {
        val node = VNode(viewModel, viewModel.type!!)
        initNode(node, data, parent, scopeData)
        return node
    }

    private fun createForNode(
        viewModel: BaseViewModel,
        data: Data,
        parent: VNode?,
        scopeData: ScopeData?,
    ): VNode {
        // Unlike plain nodes, the type is the fixed tag "m-for" rather than the view model's type.
        val node = VForNode(viewModel, "m-for")
        initNode(node, data, parent, scopeData)
        return node
    }

    private fun createIfNode(
        viewModel: BaseViewModel,
        data: Data,
        scopeData: ScopeData?,
        parent: VNode?,
    ): VNode {
        val node = VIfNode(viewModel, "m-if")
        initNode(node, data, parent, scopeData)
        return node
    }

    private fun initNode(
        node: VNode,
        data: Data,
        parent: VNode?,
        scopeData: ScopeData?
    ) {
        // update() is called only after the engine, data, scope data and parent have all been
        // bound.
        node.setJsEngine(requireJsEngine())
        node.bindData(data)
        node.bindScopeData(scopeData)
        node.bindParent(parent)
        node.update()
    }

    private fun parseNode(
        viewModel: BaseViewModel,
        data: Data,
        parent: VNode?,
        scopeData: ScopeData?
    ): VNode {
        // The if node is created first and the condition is evaluated through it; the inner node
        // is built from the same view model, and buildNode does not check hasIf, so it is not
        // wrapped again.
        if (viewModel.hasIf()) {
            val node = createIfNode(viewModel, data, scopeData, parent)
            // Only an exact true adds the child; false or null leaves the if node empty.
            if (node.findData(viewModel.mIf!!).asBoolean() == true) {
                node.addChild(buildNode(viewModel, data, node, scopeData))
            }
            return node
        }
        return buildNode(viewModel, data, parent, scopeData)
    }

    private fun buildNode(
        viewModel: BaseViewModel,
        data: Data,
        parent: VNode?,
        scopeData: ScopeData?
    ): VNode {
        // Only the type "counting" gets a ticking node; every other type becomes a plain VNode.
        val node = if (viewModel.type == "counting") {
            createCountingNode(viewModel, data, scopeData, parent)
        } else {
            createNode(viewModel, data, scopeData, parent)
        }
        // Only layout view models have children to recurse into; other view models stay leaves.
        if (viewModel is LayoutViewModel) {
            parseChildren(viewModel, data, node, scopeData)
        }
        return node
    }

    private fun updateIfNode(
        viewModel: BaseViewModel,
        node: VNode,
        data: Data,
        scopeData: ScopeData?
    ) {
        node.clearPending()
        node.setJsEngine(requireJsEngine())
        node.bindData(data)
        node.bindScopeData(scopeData)
        node.update()
        // There are three cases. If the condition is true and the node has no child (for example,
        // it was false at parse time), the child is built now. If it is true and a child exists,
        // that first child is refreshed. If it is false, the children are stashed.
        if (node.findData(viewModel.mIf!!).asBoolean() == true) {
            if (node.children.isEmpty()) {
                node.addChild(buildNode(viewModel, data, node, scopeData))
            } else {
                val current = node.children.first()
                refreshNode(current, data, scopeData)
            }
        } else {
            node.stashChildren()
        }
    }

    private fun updateForNode(
        viewModel: BaseViewModel,
        node: VNode,
        data: Data,
        scopeData: ScopeData?
    ) {
        node.clearPending()
        node.setJsEngine(requireJsEngine())
        node.bindData(data)
        node.bindScopeData(scopeData)
        node.update()
        // Items are matched to children by index. If the list grows from 2 to 3 items, items 0 and
        // 1 refresh children 0 and 1, and item 2 is built with parseNode. If it shrinks from 3 to
        // 2, child 2 is left for the removal below.
        val forArray = node.findData(viewModel.mFor!!)
        forArray.asList()?.let {
            it.forEachIndexed { i, item ->
                val subScopeData = ScopeData(item, i)
                // Each item's scope carries the item, its index and the view model's scope prefix
                // name.
                subScopeData.setScopeName(viewModel.scopePrefixName)
                if (i >= node.children.size) {
                    // parseNode ignores the for expression, so the item child is not wrapped in
                    // another for node.
                    node.addChild(parseNode(viewModel, data, node, subScopeData))
                } else {
                    val current = node.children[i]
                    refreshNode(current, data, subScopeData)
                }
            }
        }
        // A null or empty list stashes all children rather than detaching a range.
        if (forArray.asList().isNullOrEmpty()) {
            node.stashChildren()
        } else if (forArray.asList()!!.size < node.children.size) {
            // children beyond the current list size are detached
            val needRemove = node.children.subList(forArray.asList()!!.size, node.children.size)
            node.detachChildren(needRemove)
        }
    }

    private fun refreshNode(
        node: VNode,
        data: Data,
        scopeData: ScopeData?
    ) {
        val viewModel = node.viewModel
        // If and for nodes manage their own children. Plain nodes are rebound and every existing
        // child is refreshed with the same scope data, so structure below a plain node changes
        // only through nested if or for nodes.
        if (node is VIfNode) {
            updateIfNode(viewModel, node, data, scopeData)
        } else if (node is VForNode) {
            updateForNode(viewModel, node, data, scopeData)
        } else {
            node.setJsEngine(requireJsEngine())
            node.bindData(data)
            node.bindScopeData(scopeData)
            node.update()
            if (viewModel is LayoutViewModel) {
                node.children.forEach {
                    refreshNode(it, data, scopeData)
                }
            }
        }
    }

    private fun parseChildren(
        viewModel: LayoutViewModel,
        data: Data,
        node: VNode,
        scopeData: ScopeData?
    ) {
        // A null child list adds no children.
        viewModel.childList?.forEach {
            // Children with a for expression get a for wrapper; the rest go through parseNode,
            // which may wrap them in an if node.
            if (it.hasFor()) {
                appendForNode(it, data, node, scopeData)
            } else {
                appendNode(it, data, node, scopeData)
            }
        }
    }

    private fun appendNode(
        viewModel: BaseViewModel,
        data: Data,
        node: VNode,
        scopeData: ScopeData?
    ) {
        node.addChild(parseNode(viewModel, data, node, scopeData))
    }

    private fun appendForNode(
        viewModel: BaseViewModel,
        data: Data,
        node: VNode,
        scopeData: ScopeData?
    ) {
        val forNode = createForNode(viewModel, data, node, scopeData)
        // The list is evaluated through the new for node, so it sees the parent's scope data; a
        // null list leaves the for node empty but still attached.
        val forArray = forNode.findData(viewModel.mFor!!)
        forArray.asList()?.let {
            it.forEachIndexed { i, subData ->
                val subScopeData = ScopeData(subData, i)
                subScopeData.setScopeName(viewModel.scopePrefixName)
                forNode.addChild(
                    parseNode(
                        viewModel,
                        data,
                        forNode,
                        subScopeData
                    )
                )
            }
        }
        // The for node is added to its parent only after all its item children are built.
        node.addChild(forNode)
    }

    override fun setJsEngine(jsEngine: IJsEngine) {
        this.jsEngine = jsEngine
    }

    override fun update(vNode: VNode, data: Data) {
        if (jsEngine == null) {
            throw IllegalStateException("IJsEngine 初始化！请初始化 IJsEngine")
        }
        // Refresh starts with no scope data, as for a root node.
        refreshNode(vNode, data, null)
    }
}
