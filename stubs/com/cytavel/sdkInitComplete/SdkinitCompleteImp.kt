// Stand-in for the one-click sign-in SDKs' set-up notifier (com.cytavel.sdkInitComplete), not rebuilt: keeps
// which carrier platform each SDK was set up for.
package com.cytavel.sdkInitComplete

object SdkinitCompleteImp {
    private val platforms = HashMap<String, String>()

    @JvmStatic
    fun register(sdk: String, platformType: String) {
        synchronized(platforms) { platforms[sdk] = platformType }
    }

    @JvmStatic
    fun getPlatformType(sdk: String): String? = synchronized(platforms) { platforms[sdk] }

    /** Whether any one-click SDK has been set up. */
    @JvmStatic
    fun isInitComplete(): Boolean = synchronized(platforms) { platforms.isNotEmpty() }
}
