/*
 * Builds two URL tables when the object is first used, from the annotated String constants of
 * MopedProtocolConfig. One maps each declared intercept URL to the constant it redirects to; the
 * other lists every registered constant. The lookup methods only read these tables. The riding
 * pair takes one constant's intercept entries out of the map and puts them back.
 */
package com.cytavel.moped.platform.route

import com.cytavel.routerprotocol.service.ebike.annotions.MopedRouteRegiest
import com.cytavel.routerprotocol.service.ebike.config.MopedProtocolConfig

object MopedProtocolUtils {

    //需要拦截的url路径
    private val interceptUrls = mutableMapOf<String, String>()

    //已经注册的url路径
    private val registeredUrls = mutableListOf<String>()

    init {
        try {
            MopedProtocolConfig::class.java.fields.forEach {
                if (it.type == String::class.java) {
                // Fields without the annotation are skipped. If two fields list the same
                // intercept, the later field's value overwrites the earlier target.
                val annotation = it.getAnnotation(MopedRouteRegiest::class.java) ?: return@forEach
                annotation.intercepts.forEach { intercept ->
                        interceptUrls[intercept] = it.get(it.name) as String
                }
                    registeredUrls.add(it.get(it.name) as String)
                }
            }
        } catch (e: Exception) {
            // Any exception ends the scan, but entries added before it stay.
            e.printStackTrace()
        }
    }

    /**
     * Only the intercept keys leave the map, and registeredUrls still holds the riding URL.
     * addRidingIntercepts puts the same keys back.
     */
    fun removeRidingIntercepts() {
        try {
            val field = MopedProtocolConfig::class.java.getField("MOPED_PROTOCOL_RIDING_IN_ACTIVITY_URL")
            val annotation = field.getAnnotation(MopedRouteRegiest::class.java) ?: return
            annotation.intercepts.forEach { if (interceptUrls.containsKey(it)) interceptUrls.remove(it) }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addRidingIntercepts() {
        try {
            val field = MopedProtocolConfig::class.java.getField("MOPED_PROTOCOL_RIDING_IN_ACTIVITY_URL")
            val annotation = field.getAnnotation(MopedRouteRegiest::class.java) ?: return
            annotation.intercepts.forEach { interceptUrls[it] = field.get(field.name) as String }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null or unknown URL gives false.
     */
    fun isIntercepted(url: String?): Boolean {
        return interceptUrls.containsKey(url)
    }

    fun getInterceptTarget(url: String?): String? {
        return interceptUrls[url]
    }

    fun isRegistered(url: String?): Boolean {
        return registeredUrls.contains(url)
    }
}
