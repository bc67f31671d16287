/*
 * Contract for turning a VNode into a widget, with an optional MagicConfig set first and returned
 * for chaining.
 */
package com.cytavel.magiccube.v2.render

import android.content.Context
import com.cytavel.magiccube.parser.widget.IWidget
import com.cytavel.magiccube.v2.configs.MagicConfig
import com.cytavel.magiccube.v2.node.VNode

interface IRender {

    fun setConfig(config: MagicConfig?): IRender

    fun render(context: Context, vNode: VNode): IWidget?
}
