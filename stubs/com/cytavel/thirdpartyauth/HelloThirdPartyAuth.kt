// Stand-in for the third-party sign-in SDK wrapper (com.cytavel.thirdpartyauth), not rebuilt: no
// platform (Alipay, carrier one-click) is set up here unless one is registered, so lookups answer null.
package com.cytavel.thirdpartyauth

object HelloThirdPartyAuth {
    private val platforms = HashMap<String, Any>()

    @JvmStatic
    fun register(type: String, platform: Any) {
        synchronized(platforms) { platforms[type] = platform }
    }

    /** The platform set up for [type] ("ALIPAY", a carrier), or null when none is. */
    @JvmStatic
    fun getTargetPlatform(type: String?): Any? = synchronized(platforms) { platforms[type] }
}
