/*
 * Chooses one new widget per parsed node, first by node class and then by the node's type string.
 */
package com.cytavel.magiccube.v2

import android.content.Context
import com.cytavel.magiccube.parser.widget.ContainerWidget
import com.cytavel.magiccube.parser.widget.CountDownWidget
import com.cytavel.magiccube.parser.widget.CustomerWidgetV2
import com.cytavel.magiccube.parser.widget.IWidget
import com.cytavel.magiccube.parser.widget.ImageWidget
import com.cytavel.magiccube.parser.widget.LottieWidget
import com.cytavel.magiccube.parser.widget.MarkerWidget
import com.cytavel.magiccube.parser.widget.TextWidget
import com.cytavel.magiccube.v2.configs.MagicConfig
import com.cytavel.magiccube.v2.node.VForNode
import com.cytavel.magiccube.v2.node.VIfNode
import com.cytavel.magiccube.v2.node.VNode

object WidgetFactory {

    /**
     * The widget of a node's type; other types are custom views of the card's customer factory,
     * and null when it has none.
     */
    fun createWidget(context: Context, node: VNode, config: MagicConfig?): IWidget? {
        // Checked before the type, so m-if and m-for nodes become a hidden marker whatever type
        // they carry, and their children keep a fixed place among siblings.
        if (node is VIfNode || node is VForNode) return MarkerWidget(context)
        // Type strings match exactly, so any other text, including a case variant such as "Text",
        // goes to the custom branch.
        return when (node.type) {
            "layout" -> ContainerWidget(context)
            "counting" -> CountDownWidget(context)
            "text" -> TextWidget(context)
            "image" -> ImageWidget(context)
            "lottie" -> LottieWidget(context)
            else -> config?.customerFactory?.let { CustomerWidgetV2(context, node.type, it) }
        }
    }
}
