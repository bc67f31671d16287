package com.cytavel.ads.template.manager

import android.content.Context
import com.cytavel.ads.template.HBAdGifTemplate
import com.cytavel.ads.template.HBAdImageAndTextTemplate
import com.cytavel.ads.template.HBDSLActivityTemplate
import com.cytavel.ads.template.HBDSLTemplate
import com.cytavel.ads.template.HBAdImageTemplate
import com.cytavel.ads.template.HBAdLottieAnimationTemplate
import com.cytavel.ads.template.HBAdVideoTemplate
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.type.TemplateType

/**
 * Which template view class shows which templateId. Unless [onlyGiven], the SDK's own templates
 * (image, gif, Lottie, video, image and text, DSL, DSL activity) are registered first; [templates] and [registerTemplate] add to or
 * replace them. A template class needs a (Context) constructor.
 */
class HBAdTemplateManager(
    onlyGiven: Boolean = false,
    vararg templates: Pair<Class<*>, String>
) {
    private val registered = LinkedHashMap<String, Class<*>>()

    /** templateId -> template class. */
    val templateMap: Map<String, Class<*>>
        @JvmName("templateMapView") get() = registered

    init {
        if (!onlyGiven) {
            registered[TemplateType.TEMP_IMAGE] = HBAdImageTemplate::class.java
            registered[TemplateType.TEMP_GIF] = HBAdGifTemplate::class.java
            registered[TemplateType.TEMP_LOTTIE] = HBAdLottieAnimationTemplate::class.java
            registered[TemplateType.TEMP_VIDEO] = HBAdVideoTemplate::class.java
            registered[TemplateType.TEMP_IMG_TEXT] = HBAdImageAndTextTemplate::class.java
            registered[TemplateType.TEMP_DSL] = HBDSLTemplate::class.java
            registered[TemplateType.TEMP_DSL_ACTIVITY] = HBDSLActivityTemplate::class.java
        }
        templates.forEach { (clazz, templateId) -> registered[templateId] = clazz }
    }

    fun getTemplateMap(): Map<String, Class<*>> = registered

    fun registerTemplate(templateId: String, template: Class<*>) {
        registered[templateId] = template
    }

    /** A new view for [templateId], or null when none is registered or it cannot be made. */
    fun getTemplate(context: Context, templateId: String?): ITemplate? {
        val clazz = registered[templateId ?: return null] ?: return null
        return kotlin.runCatching {
            clazz.getConstructor(Context::class.java).newInstance(context) as? ITemplate
        }.onFailure { it.printStackTrace() }.getOrNull()
    }

    /** A new view for the templateId whose item view type ([TemplateType.parseItemViewType]) is [itemType]. */
    fun getTemplateByItemType(context: Context, itemType: Int): ITemplate? {
        val templateId = registered.keys.firstOrNull { TemplateType.parseItemViewType(it) == itemType }
        return getTemplate(context, templateId)
    }

    companion object {
        /** The templates a page type shows: the SDK's own ones for the insert dialog. */
        fun create(pageType: String): HBAdTemplateManager = when (pageType) {
            HBAdTemplateKeys.PAGE_TYPE_INSERT -> HBAdTemplateManager()
            else -> HBAdTemplateManager()
        }
    }
}

/** The page types HBAdTemplateManager.create knows. */
object HBAdTemplateKeys {
    const val PAGE_TYPE_INSERT = "insert"
}
