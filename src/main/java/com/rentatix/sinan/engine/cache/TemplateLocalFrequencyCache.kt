package com.rentatix.sinan.engine.cache

/**
 * Events the gateway said not to survey again, kept for a day so the check is not asked again.
 */
class TemplateLocalFrequencyCache {
    private val limitedAt = HashMap<String, Long>()

    @Synchronized
    fun isLimited(key: String): Boolean {
        val time = limitedAt[key] ?: return false
        if (System.currentTimeMillis() - time < DAY_MILLIS) return true
        limitedAt.remove(key)
        return false
    }

    @Synchronized
    fun markLimited(key: String) {
        limitedAt[key] = System.currentTimeMillis()
    }

    companion object {
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
