package com.cytavel.logger.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Observes the process lifecycle (ProcessLifecycleOwner): start = the app came to the foreground,
 * stop = it went to the background.
 */
abstract class AppLifecycleCallback : LifecycleEventObserver {

    abstract fun onEnterForeground()

    abstract fun onEnterBackground()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> onEnterForeground()
            Lifecycle.Event.ON_STOP -> onEnterBackground()
            else -> {
            }
        }
    }
}
