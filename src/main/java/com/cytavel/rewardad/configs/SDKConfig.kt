/*
 * Holds the reward options for the process and a main-thread Handler for moving work onto the UI
 * thread.
 */
package com.cytavel.rewardad.configs

import android.os.Handler
import android.os.Looper

object SDKConfig {
    private var options: RewardOptions? = null

    var handler = Handler(Looper.getMainLooper())

    /**
     * Runs block inline when already on the main looper and posts it otherwise, so a caller on
     * another thread returns before block runs.
     */
    fun runOnMainThread(block: () -> Unit) {
        val mainLooper = Looper.getMainLooper()
        val isMainThread = mainLooper == Looper.myLooper()
        if (isMainThread) {
            block()
        } else {
            handler.post { block() }
        }
    }

    fun getOptions(): RewardOptions? {
        return options
    }

    fun setOptions(options: RewardOptions?) {
        this.options = options
    }

    /**
     * When no options are set, builds fresh defaults on each call without storing them.
     */
    fun getOptionsOrDefault():RewardOptions {
        return if (options != null) options!! else RewardOptions.Builder().build()
    }
}
