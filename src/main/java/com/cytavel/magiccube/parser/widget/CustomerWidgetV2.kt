/*
 * Renders a custom component through a CustomerViewContainer built from the given factory. The
 * first render creates a view of the given type, and later renders detach the existing child and
 * pass it back for updating. Both paths receive the scope data and the template data as maps, and
 * each falls back to an empty map when it is absent or of another type. The hasRender flag makes
 * doRender call render itself when the base doRender did not.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.v2.template.Template
import com.cytavel.magiccube.widget.CustomerViewContainer
import com.cytavel.magiccube.widget.MagicCubeCustomerFactoryTemplate

/**
 * 新方式定义的客制化组件
 */
class CustomerWidgetV2(context: Context, private val type: String, private val templateFactory: MagicCubeCustomerFactoryTemplate) : BaseWidget<CustomerViewContainer>(context) {

    /**
     * 是否render完成的标志位，如果为true则不再重复渲染
     */
    private var hasRender = false

    override fun doRender(baseViewModel: BaseViewModel, template: Template) {
        // The flag is reset before the base call so that it reflects only a render done in this
        // pass, and render then runs here only if the base call did not already run it.
        hasRender = false
        super.doRender(baseViewModel, template)
        if (!hasRender) {
            render(baseViewModel, template)
        }
    }

    override fun initView(): CustomerViewContainer {
        return CustomerViewContainer(context, templateFactory)
    }

    override fun render(baseViewModel: BaseViewModel, template: Template) {
        super.render(baseViewModel, template)
        val childCount = view.childCount
        if (childCount > 0) {
            val child = view.getChildAt(0)
            view.removeView(child)
            view.updateViewV2(
                    child,
                    template.scopeData?.data as? HashMap<String, Any?> ?: HashMap(),
                    template.data?.data as? HashMap<String, Any?> ?: HashMap())
        } else {
            view.createViewV2(
                    type,
                    template.scopeData?.data as? HashMap<String, Any?> ?: HashMap(),
                    template.data?.data as? HashMap<String, Any?> ?: HashMap())
        }
        hasRender = true
    }

}
