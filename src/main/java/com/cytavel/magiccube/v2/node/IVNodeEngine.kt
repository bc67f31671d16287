package com.cytavel.magiccube.v2.node

import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.v2.data.Data
import com.cytavel.magiccube.v2.js.IJsEngine
import com.cytavel.magiccube.v2.render.IRender

interface IVNodeEngine {
    /**
     * The parser implementation throws IllegalStateException from parse and update until an engine
     * is set here.
     */
    fun setJsEngine(jsEngine: IJsEngine)

    /**
     *  根据 model 创建vNode树
     *  parse and create VNode trees
     *  @throws IllegalStateException
     */
    @Throws(IllegalStateException::class)
    fun parse(viewModel: LayoutViewModel, data: Data): VNode

    /**
     * 更新vNode树
     * update VNode trees
     * @throws IllegalStateException
     */
    @Throws(IllegalStateException::class)
    fun update(vNode: VNode, data: Data)

    fun getRender(): IRender
}
