/*
 * Gives each DSL URL found in module data its own card id and builds interceptors for DSL items.
 * Ids start at LayoutViewAdapter.getCardIdBase() and grow by one per new URL, so the id lookups
 * only work after registerDslUrls has seen that data. buildItemMap selects the maps that carry a
 * URL for the interceptor.
 */
package com.cytavel.library.lego.helper

import com.cytavel.library.lego.core.AbstractLayoutInterceptor
import com.cytavel.library.lego.core.LayoutViewAdapter
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.engine.support.CoroutineSupport
import com.cytavel.library.lego.helper.dsl.MagicDslLayoutInterceptor
import com.cytavel.library.lego.utils.LegoTrackHelper

class DslItemHelper(val layoutConfig: LayoutConfig) {

    companion object {
        private const val DSL_URL_KEY = "dslUrl"
    }

    private val baseId: Int
        get() = LayoutViewAdapter.getCardIdBase()

    private val idByUrl = HashMap<String, Int>()
    private var idCounter = 0

    fun registerDslUrls(data: Any?) {
        (data as? List<*>)?.forEach { item ->
            registerDslUrl(item)
        }
        // This also runs for lists, but only a map yields a URL, so a list itself adds nothing
        // here.
        registerDslUrl(data)
    }

    private fun registerDslUrl(item: Any?) {
        extractDslUrl(item)?.let { url ->
            assignIdForUrl(url)
        }
    }

    private fun assignIdForUrl(url: String) {
        if (!idByUrl.containsKey(url)) {
            // The first URL gets base+0 and the next gets base+1. A URL seen again keeps its first
            // id, and the counter never resets.
            idByUrl[url] = baseId + (idCounter++)
        }
    }

    fun getIdByUrl(url: String?): Int? {
        return if (url.isNullOrEmpty()) null else idByUrl[url]
    }

    fun getUrlById(id: Int): String? {
        return idByUrl.entries.firstOrNull { it.value == id }?.key
    }

    /**
     * This is true when the id lies 0 to 499 above the base: base+3 passes, while base-1 and
     * base+500 fail.
     */
    fun isDslId(cardId: Int): Boolean = (cardId - baseId) in 0..499

    fun getDslUrl(dslData: Map<String, Any>?): String? {
        // Unlike extractDslUrl, this requires a String value, and an empty or null map gives null.
        return (dslData?.takeIf { it.isNotEmpty() })?.get(DSL_URL_KEY) as? String
    }

    fun createInterceptor(
        coroutineSupport: CoroutineSupport,
        data: Any?,
        moduleKey: String? = ""
    ): AbstractLayoutInterceptor {
        val map = buildItemMap(data)
        return MagicDslLayoutInterceptor(
            layoutConfig,
            coroutineSupport,
            map,
            moduleKey
        )
    }

    /**
     * 提取DSL URL，避免类型转换异常
     */
    fun extractDslUrl(item: Any?): String? {
        return (item as? Map<*, *>)?.get(DSL_URL_KEY)?.toString()
    }

    /**
     * 构建项目映射，支持List和Map两种数据格式
     */
    fun buildItemMap(data: Any?): Map<Int, Any> {
        return HashMap<Int, Any>().apply {
            if (data is Map<*, *> && !extractDslUrl(data).isNullOrEmpty()) {
                put(0, data)
            }
            if (data is List<*>) {
                // Keys are list indexes, so items without a URL leave gaps: [a with URL, b
                // without, c with URL] gives {0: a, 2: c}.
                data.forEachIndexed { index, item ->
                    if (item is Map<*, *> && !extractDslUrl(item).isNullOrEmpty()) {
                        put(index, item)
                    }
                }
            }
        }
    }

    fun trackExposure(data: Any?): Unit {

        try {
            // If any required field is missing or not a String, tracking stops without a report;
            // businessInfo may be null.
            val trackParam = (data as? Map<*, *>)?.get("trackParam") as? Map<*, *> ?: return
            val categoryId = trackParam["categoryId"] as? String ?: return
            val pageId = trackParam["pageId"] as? String ?: return
            val moduleId = trackParam["moduleId"] as? String ?: return
            val businessInfo = trackParam["businessInfo"] as? HashMap<Any, Any>?

            LegoTrackHelper.trackModuleEvent(
                categoryId = categoryId,
                pageId = pageId,
                moduleId = moduleId,
                businessInfo = businessInfo
            )
        } catch (_: Exception) {

        }

    }
}
