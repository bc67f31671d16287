/*
 * Declares what the host supplies to the engine: services looked up by class and key, loose
 * parameters, base parameters for a context, URL opening, tracking calls and an enabled switch.
 * The companion holds only key strings and one empty deprecated function.
 */
package com.cytavel.library.lego.engine

import android.content.Context

interface Initializer {

    fun <I> getService(clazz: Class<I>, key: String): I?

    fun getParam(key: String): Any?

    fun getBaseParams(context: Context): Map<String, Any?>

    /**
     * The extra argument defaults to empty text, so callers may leave it out.
     */
    fun startUrl(context: Context, url: String, extra: String = "")

    fun trackPageView(pagePath: String, pageName: String)

    /**
     * The map argument is optional and defaults to null, the same as in trackCustomEvent and
     * trackBasePoint.
     */
    fun trackExpose(category: String, action: String, label: String, map: HashMap<String, String>? = null)

    fun trackCustomEvent(category: String, action: String, map: HashMap<String, String>? = null)

    fun trackEvent(category: String, action: String)

    fun trackBasePoint(category: String, action: String, map: HashMap<String, String>? = null)

    fun trackStart(category: String, action: String)

    fun isEnabled(): Boolean

    companion object {

        const val exposeFlagKey = "boolean_lego_expose"

        const val staggerOptKey = "lego_stagger_opt"

        const val removeListenerKey = "boolean_lego_remove_listener"
        /**
         * Keys for uid, lat and lng, plus two pairs of city and ad codes: an origin pair and a
         * current pair.
         */
        const val uidKey = "uid"
        const val latKey = "lat"
        const val lngKey = "lng"
        const val originCityCodeKey = "originCityCode"
        const val originAdCodeKey = "originAdCode"
        const val cityCodeKey = "cityCode"
        const val adCodeKey = "adCode"

        //准备删除,目前线上全量true
        @Deprecated(message = "准备删除,目前线上全量true")
        fun deprecatedNoOp() {
        }
    }
}
