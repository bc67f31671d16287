package com.cytavel.magiccube.v2

import android.content.Context
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.parser.widget.IWidget
import com.cytavel.magiccube.v2.configs.MagicConfig
import com.cytavel.magiccube.v2.data.Data
import com.cytavel.magiccube.v2.js.JSEngine
import com.cytavel.magiccube.v2.js.JSEngineTemplateWrapper
import com.cytavel.magiccube.v2.node.VNode
import com.cytavel.magiccube.v2.node.VNodeParserV2

/**
 * One rendered card: its node tree over its data, and the host widget holding its views.
 */
class MagicCard(private val context: Context) {

    private val parser = VNodeParserV2.create().apply {
        setJsEngine(JSEngineTemplateWrapper(JSEngine()))
    }
    private var root: VNode? = null
    private var config: MagicConfig? = null

    var widget: IWidget? = null
        private set

    /**
     * Builds the tree of the style over the data and renders it.
     */
    fun render(style: LayoutViewModel, data: Map<String, Any?>, config: MagicConfig): IWidget? {
        this.config = config
        root?.destroy()
        val node = parser.parse(style, Data(HashMap(data)))
        root = node
        widget = parser.getRender().setConfig(config).render(context, node)
        return widget
    }

    /**
     * Renders the card again over new data, when it is still the card of this template.
     */
    fun refreshByTemplateId(templateId: String, data: HashMap<String, Any?>, config: MagicConfig) {
        if (templateId == this.config?.templateId) refresh(data, config)
    }

    /**
     * Renders the card again over new data, when it is still the card of this style (cardMap).
     */
    fun refreshByCardMap(cardMap: String, data: HashMap<String, Any?>, config: MagicConfig) {
        if (cardMap == this.config?.cardMap) refresh(data, config)
    }

    private fun refresh(data: HashMap<String, Any?>, config: MagicConfig) {
        val node = root ?: return
        parser.update(node, Data(data))
        widget = parser.getRender().setConfig(config).render(context, node)
    }

    fun destroy() {
        root?.destroy()
        root = null
    }
}
