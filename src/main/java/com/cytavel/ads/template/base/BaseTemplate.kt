/*
 * Template views build on this FrameLayout, which stores the listeners and container handler it is
 * given and turns a subclass's load, click, data-change and interaction events into calls on them.
 * Every listener is optional, and a missing one makes its event a no-op. Subclasses report the
 * outcome of bindingData through onTemplateLoadSuccess or onTemplateLoadFailed, and
 * setItemRoundCorner clips the whole view to a rounded outline.
 */
package com.cytavel.ads.template.base

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import com.cytavel.ads.adapters.IAdsResponseAdapter
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.ext.getDp2px
import com.cytavel.ads.provider.HBItemRoudHelper
import com.cytavel.ads.template.IOnTemplateDataChangedListener
import com.cytavel.ads.template.IOnTemplateInteractiveListener
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.widget.IOnAdContainerHandler
import com.cytavel.ads.widget.IOnTemplateClickListener

/** A template view: keeps its creative and listeners and reports whether its content could be shown. */
abstract class BaseTemplate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ITemplate {

    abstract var templateType: TemplateType

    /**
     * The creative this template shows; removeCurrentItem hands it to the container.
     */
    var creativeBean: HBAdCreativeBean? = null
    private var mImpid: String? = null
    private var loadListener: ITemplate.IOnTemplateLoadListener? = null
    protected var dataChangedListener: IOnTemplateDataChangedListener? = null
    protected var interactiveListener: IOnTemplateInteractiveListener? = null
    protected var containerHandler: IOnAdContainerHandler? = null
    protected var templateClickListener: IOnTemplateClickListener? = null

    fun getImpid(): String? = mImpid

    fun setOnTemplateLoadListener(listener: ITemplate.IOnTemplateLoadListener?) {
        loadListener = listener
    }

    override fun bindImpid(impid: String?) {
        mImpid = impid
    }

    override fun setOnTemplateDataChangedListener(listener: IOnTemplateDataChangedListener?) {
        dataChangedListener = listener
    }

    override fun setOnTemplateInteractiveListener(listener: IOnTemplateInteractiveListener?) {
        interactiveListener = listener
    }

    override fun setOnOnAdContainerHandler(handler: IOnAdContainerHandler?) {
        containerHandler = handler
    }

    override fun setOnOnTemplateClickListener(listener: IOnTemplateClickListener?) {
        templateClickListener = listener
    }

    /** Clips the template to the helper's top-left corner radius (dp). */
    override fun setItemRoundCorner(itemRoudHelper: HBItemRoudHelper?) {
        // Only the top-left radius is read and is used for all four corners; with no helper, or a
        // radius of 0 or less, the outline is left unchanged.
        val radius = itemRoudHelper?.getItemRadiusTopLeft() ?: 0f
        if (radius <= 0f) return
        // The radius becomes pixels of this screen, so 8 dp on a density-2 screen gives 16 px.
        val px = getDp2px(radius).toFloat()
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Uses the view's size at the time the outline is asked for, not a size fixed when
                // the provider was set.
                outline.setRoundRect(0, 0, view.width, view.height, px)
            }
        }
        // Without clipToOutline the outline would only shape the shadow and would not clip the
        // children.
        clipToOutline = true
    }

    protected fun onTemplateLoadSuccess() {
        loadListener?.onTemplateLoadSuccess(this)
    }

    protected fun onTemplateLoadFailed(message: String, code: Int = 2, extra: Map<String, Any?>? = null) {
        // The code defaults to 2, and extra values become strings, with null as an empty string:
        // {"w": 3, "u": null} becomes {"w": "3", "u": ""}.
        loadListener?.onTemplateLoadFailed(code, message, extra?.let { m -> HashMap(m.mapValues { "${it.value ?: ""}" }) })
    }

    /** Asks the container to drop this template's creative. */
    protected fun removeCurrentItem(templateBean: TemplateBean?) {
        // The container handler is asked to remove the stored creativeBean, which may be null.
        containerHandler?.removeAdCardItem(creativeBean)
    }

    protected fun onTemplateInnerClick() {
        templateClickListener?.onTemplateInnerClick()
    }

    /** The creative now shows [templateBean] (a DSL card's data after a request). */
    protected fun onTemplateDataUpdated(templateBean: TemplateBean, creativeBean: HBAdCreativeBean?) {
        // The parameter shadows the creativeBean property, so the passed creative is updated
        // rather than the stored one; a null creative changes nothing.
        creativeBean ?: return
        creativeBean.modeSegment = templateBean
        dataChangedListener?.onTemplateDataChanged(creativeBean)
    }

    protected fun onTemplateInteractiveResult(adapter: IAdsResponseAdapter) {
        interactiveListener?.onInteractiveResult(adapter)
    }
}
