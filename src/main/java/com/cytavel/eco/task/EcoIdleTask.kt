/*
 * Queues Runnables and runs them one per idle pass of the Looper message queue of the thread that
 * calls start. addTask can be chained and creates the queue on first use. start registers one
 * shared IdleHandler, which stays registered while tasks remain.
 */
package com.cytavel.eco.task

import android.os.Looper
import android.os.MessageQueue
import java.util.LinkedList
import java.util.Queue

/**
 * 在当前线程空闲时依次执行的任务
 */
class EcoIdleTask {

    private var pendingTasks: Queue<Runnable>? = null

    /**
     * Lazy so one IdleHandler instance is created only on first use, and the same instance is
     * registered on every start call.
     */
    private val idleHandlerHolder = lazy { MessageQueue.IdleHandler { runNextTask() } }

    private companion object {
        // 每次空闲执行一个任务，队列非空时保留该 IdleHandler
        private fun EcoIdleTask.runNextTask(): Boolean {
            pendingTasks?.poll()?.run()
            // Returning false unregisters the handler, so tasks added afterwards run only after
            // start is called again.
            return !pendingTasks.isNullOrEmpty()
        }
    }

    fun addTask(task: Runnable): EcoIdleTask {
        if (pendingTasks == null) {
            pendingTasks = LinkedList()
        }
        pendingTasks?.add(task)
        return this
    }

    fun start() {
        Looper.myQueue().addIdleHandler(idleHandler)
    }

    private val idleHandler by idleHandlerHolder
}
