package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.StyleViewModel
import com.cytavel.magiccube.parser.DSLParser
import com.cytavel.magiccube.parser.engine.ColorParser
import com.cytavel.magiccube.parser.engine.Engine
import com.cytavel.magiccube.parser.engine.INodeAdapter
import com.cytavel.magiccube.parser.engine.IViewEngine
import com.cytavel.magiccube.parser.engine.ViewEngineManager
import com.cytavel.magiccube.utils.UIUtils
import com.cytavel.magiccube.utils.runBlock
import com.cytavel.magiccube.v2.click.report.IReportAdapter
import com.cytavel.magiccube.v2.configs.MagicConfig
import com.cytavel.magiccube.v2.configs.MagicCube
import com.cytavel.magiccube.v2.template.Template
import com.cytavel.magiccube.v2.template.config.HttpTemplateResult
import com.cytavel.magiccube.widget.IBorder

/**
 * A node's view. The view is made on first use with the engine of the widget, or else of its
 * parent; a widget with neither uses ViewEngineManager's engine.
 */
abstract class BaseWidget<T : View>(val context: Context) : IWidget {

    private var engine: IViewEngine? = null
    private var widgetView: T? = null
    private var rendered = false

    var nodeAdapter: INodeAdapter? = null
        private set

    override var template: Template? = null
        protected set

    var config: MagicConfig? = null
        protected set

    override var parentWidget: IWidget? = null
        protected set

    val viewEngine: IViewEngine
        get() = engine ?: (parentWidget as? BaseWidget<*>)?.viewEngine ?: useEngine(Engine.NONE).let { engine!! }

    override val view: T
        get() = widgetView ?: initView().also { widgetView = it }

    abstract fun initView(): T

    @Suppress("UNCHECKED_CAST")
    override fun <V> getView(): V? = view as? V

    fun useEngine(engine: Engine) {
        this.engine = ViewEngineManager.createEngine(context, engine)
    }

    /**
     * A widget keeps its node while it stays under the same parent, so layout applied on a later
     * render reaches the node its parent lays out.
     */
    override fun attachToParent(parent: IWidget?) {
        if (parent === parentWidget && nodeAdapter != null) return
        parentWidget = parent
        val parentView = parent?.view as? ViewGroup ?: return
        nodeAdapter = viewEngine.createNodeAdapter(parentView, view)
    }

    override fun bindTemplate(template: Template) {
        this.template = template
    }

    override fun bindConfig(config: MagicConfig?) {
        this.config = config
    }

    /**
     * Renders on the first call and then only when the template's values changed.
     */
    override fun doRender(baseViewModel: BaseViewModel, template: Template) {
        this.template = template
        if (!rendered || template.isChanged()) {
            rendered = true
            render(baseViewModel, template)
        }
    }

    /**
     * Applies the node's layout and style blocks and its click.
     */
    open fun render(baseViewModel: BaseViewModel, template: Template) {
        baseViewModel.layout?.let { viewEngine.applyLayout(view, it, nodeAdapter) }
        baseViewModel.style?.let {
            applyStyle(it, template)
            viewEngine.applyStyle(view, it, nodeAdapter)
        }
        bindClick(baseViewModel, template)
    }

    override fun removeViewFromParent() {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    private fun applyStyle(style: StyleViewModel, template: Template) {
        template.evaluate(style.backgroundColor).asString()?.let { color ->
            runBlock { view.setBackgroundColor(ColorParser.parseColor(color)) }
        }
        template.evaluate(style.opacity).asFloat()?.let { view.alpha = it }
        val border = view as? IBorder ?: return
        template.evaluate(style.borderColor).asString()?.let { color ->
            runBlock { border.setStrokeColor(ColorParser.parseColor(color)) }
        }
        template.evaluate(style.borderWidth).asString()?.let { border.setStrokeWidth(DSLParser.parsePixel(it).toFloat()) }
        template.evaluate(style.borderRadius).asString()?.let { border.setRadius(DSLParser.parsePixel(it).toFloat()) }
    }

    /**
     * A click reports the node's report block, then sends its request or opens its link: the
     * card's click listener first, the app's global click handler when that did not take it.
     */
    private fun bindClick(baseViewModel: BaseViewModel, template: Template) {
        val click = baseViewModel.action?.click
        if (click == null || !(click.hasValidClickUrl() || click.hasValidHttp())) {
            view.setOnClickListener(null)
            view.isClickable = false
            return
        }
        view.setOnClickListener {
            if (UIUtils.isThrottled()) return@setOnClickListener
            baseViewModel.report?.let { report ->
                config?.reportListener?.onCubeReport(IReportAdapter.ReportAdapterImpl(report, template))
            }
            val http = click.http
            if (click.hasValidHttp() && http != null) {
                @Suppress("UNCHECKED_CAST")
                config?.httpListener?.onCardInvokeHttp(this as BaseWidget<View>, HttpTemplateResult.from(template, http))
            } else {
                val url = template.evaluate(click.url).asString() ?: return@setOnClickListener
                if (config?.clickListener?.onCubeClick(url) != true) {
                    MagicCube.getInstance().getGlobalClickHandler()?.onClick(context, url)
                }
            }
        }
    }
}
