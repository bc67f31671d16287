package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.view.View
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.v2.template.Template

/**
 * The hidden place of an m-if / m-for node among its siblings; its children are put before it.
 */
class MarkerWidget(context: Context) : BaseWidget<View>(context) {

    override fun initView(): View = View(context).apply { visibility = View.GONE }

    override fun render(baseViewModel: BaseViewModel, template: Template) {
    }
}
