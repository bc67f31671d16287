package com.cytavel.ads.template.manager

import android.content.Context
import com.cytavel.ads.template.HBAdGifTemplate
import com.cytavel.ads.template.HBAdImageTemplate
import com.cytavel.ads.template.HBAdLottieAnimationTemplate
import com.cytavel.ads.template.HBAdVideoTemplate
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.type.TemplateType

/**
 * Which template view class shows which templateId. Unless [onlyGiven], the SDK's own templates
 * (image, gif, Lottie, video) are registered first; [templates] and [registerTemplate] add to or
 * replace them. A template class needs a (Context) constructor.
 */
class HBAdTemplateManager(
    onlyGiven: Boolean = false,
    vararg templates: Pair<Class<*>, String>
) {
    private val templateMap = LinkedHashMap<String, Class<*>>()

    init {
        if (!onlyGiven) {
            templateMap[TemplateType.TEMP_IMAGE] = HBAdImageTemplate::class.java
            templateMap[TemplateType.TEMP_GIF] = HBAdGifTemplate::class.java
            templateMap[TemplateType.TEMP_LOTTIE] = HBAdLottieAnimationTemplate::class.java
            templateMap[TemplateType.TEMP_VIDEO] = HBAdVideoTemplate::class.java
        }
        templates.forEach { (clazz, templateId) -> templateMap[templateId] = clazz }
    }

    fun getTemplateMap(): Map<String, Class<*>> = templateMap

    fun registerTemplate(templateId: String, template: Class<*>) {
        templateMap[templateId] = template
    }

    /** A new view for [templateId], or null when none is registered or it cannot be made. */
    fun getTemplate(context: Context, templateId: String?): ITemplate? {
        val clazz = templateMap[templateId ?: return null] ?: return null
        return kotlin.runCatching {
            clazz.getConstructor(Context::class.java).newInstance(context) as? ITemplate
        }.onFailure { it.printStackTrace() }.getOrNull()
    }

    /** A new view for the templateId whose item view type ([TemplateType.parseItemViewType]) is [itemType]. */
    fun getTemplateByItemType(context: Context, itemType: Int): ITemplate? {
        val templateId = templateMap.keys.firstOrNull { TemplateType.parseItemViewType(it) == itemType }
        return getTemplate(context, templateId)
    }
}
