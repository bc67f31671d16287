/*
 * Describes one speech request. The computed properties fold the alias fields into the three
 * decisions the TTS service makes: high priority, stopping current speech, and clearing the queue.
 */
package com.cytavel.vehicle.middle.tts

/**
 * 一条语音播报：文本与播报方式。priority / level / mode 为同一优先级的不同叫法（"high" 为高优先级），
 * stop / stopCurrent / interrupt 打断当前播报，clearAll / reset 清空排队的播报。
 */
data class TtsMsg @JvmOverloads constructor(
    val text: String? = "",
    val extra: String? = null,
    val priority: String? = null,
    val stopCurrent: Boolean = false,
    val clearAll: Boolean = false,
    val retry: Boolean = false,
    val timestamp: Long = System.currentTimeMillis(),
    val level: String? = null,
    val mode: String? = null,
    val stop: Boolean = false,
    val interrupt: Boolean = false,
    val reset: Boolean = false,
    val nativeModel: Boolean = false,
    val canBeBroke: Boolean = false,
    val forceSpeak: Boolean = false
) {
    /**
     * The first non-null of priority, level and mode decides. A non-"high" priority therefore
     * hides a "high" level, and a high priority also counts as stopping current speech.
     */
    val isHighPriority: Boolean
        get() = "high".equals(priority ?: level ?: mode, ignoreCase = true)

    /** 打断正在播报的内容 */
    val shouldStopCurrent: Boolean get() = stopCurrent || stop || interrupt || isHighPriority

    /** 清空排队中的内容 */
    val shouldClearQueue: Boolean get() = clearAll || reset
}
