package com.cytavel.mapbundle

/**
 * Who asks for continuous location and how often (ms) its [OptionLocationListener] wants a fix.
 */
data class BusinessOption(var businessId: String, private var interval: Long) {
    fun getInterval(): Long = interval

    fun setInterval(interval: Long) {
        this.interval = interval
    }
}
