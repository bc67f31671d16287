package com.cytavel.vehicle

/**
 * A message-consuming loop, run on DialogManager's (main-thread) executor: execute() runs again
 * and again while the task is running. pause() ends the loop until resume() starts it again;
 * stop() makes the task idle.
 */
abstract class MessageTask : Runnable {

    private var state = IDLE
    private var looping = false

    abstract fun execute()

    override fun run() {
        if (state == IDLE) state = RUNNING
        loop()
    }

    private fun loop() {
        // resume() from inside execute() only sets the state: the running loop goes on.
        if (looping) return
        looping = true
        try {
            while (state == RUNNING) execute()
        } finally {
            looping = false
        }
    }

    fun isIdle() = state == IDLE

    fun markRunning() {
        state = RUNNING
    }

    fun pause() {
        if (state == RUNNING) state = PAUSED
    }

    fun resume() {
        if (state != PAUSED) return
        state = RUNNING
        loop()
    }

    fun stop() {
        state = IDLE
    }

    private companion object {
        const val IDLE = 0
        const val RUNNING = 1
        const val PAUSED = 2
    }
}
