package com.cytavel.ads.utils

object ClickUtils {
    private var frequency = 1
    private var clickTime: Long = 0

    /**
     * Runs [block] once [count] calls arrive within [duration] ms of the first one.
     */
    fun interval(
        count: Int = 2,
        duration: Int = 1000,
        block: () -> Unit
    ) {
        val currentTime = System.currentTimeMillis()
        // State is shared by all callers; with count 2, calls at 0, 500 and 900 ms fire twice.
        if (currentTime - clickTime > duration) {
            frequency = 1
            clickTime = currentTime
        } else {
            frequency++
            if (frequency == count) {
                block.invoke()
                frequency = 1
            }
        }
    }
}
