package com.cytavel.ads.imodeladapter

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.utils.JsonUtils

/** Turns an advertiser's raw creative segment into the SDK's [HBAdCreativeBean.ModeSegment]. */
interface IModeAdapter {
    fun getModelBean(templateId: String?, segment: Map<String, Any?>?): HBAdCreativeBean.ModeSegment?
}

/**
 * The app's own ad server sends the segment in the ModeSegment form ({image:{url}, video:{videoUrl}, title, desc});
 * the raw segment is kept too, as the DSL templates read their style from it.
 */
object HelloModeAdapter : IModeAdapter {
    override fun getModelBean(templateId: String?, segment: Map<String, Any?>?): HBAdCreativeBean.ModeSegment? =
        segment?.let { raw ->
            JsonUtils.fromJson(JsonUtils.toJson(raw), HBAdCreativeBean.ModeSegment::class.java)?.also { it.segment = HashMap(raw) }
        }
}

/** The model adapter of each advertiser. */
object HBModelAdapterManager {
    private val adapters = mutableMapOf<String, IModeAdapter>("hello" to HelloModeAdapter)

    fun register(advertiser: String, adapter: IModeAdapter) { adapters[advertiser] = adapter }

    fun getIModeAdapter(advertiser: String?): IModeAdapter? = advertiser?.let { adapters[it] }
}
