package com.cytavel.magiccube.parser.widget

import android.view.View
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.v2.configs.MagicConfig
import com.cytavel.magiccube.v2.template.Template

/**
 * The view of one node of a card.
 */
interface IWidget {
    val view: View
    val parentWidget: IWidget?
    val template: Template?

    /**
     * The view as the type the caller needs, null when it is not one.
     */
    fun <T> getView(): T?

    fun attachToParent(parent: IWidget?)
    fun bindTemplate(template: Template)
    fun bindConfig(config: MagicConfig?)
    fun doRender(baseViewModel: BaseViewModel, template: Template)
    fun removeViewFromParent()
}
