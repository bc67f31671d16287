package com.cytavel.bundlelibrary.support.dialogpriority

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Shows start-up dialogs one at a time: the highest priority waiting task shows when none is showing,
 * and the next one when the showing task finishes. Tasks of equal priority keep their order.
 */
object DialogPriorityShowUtil {

    private class Entry(val priority: Int, val order: Long, val task: PriorityDialogTask)

    private val waiting = mutableListOf<Entry>()
    private var showing: PriorityDialogTask? = null
    private var counter = 0L
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun addTask(context: Context, priority: Int, task: PriorityDialogTask) {
        synchronized(this) { waiting.add(Entry(priority, counter++, task)) }
        main.post { showNext() }
    }

    @JvmStatic
    fun finishTask(task: PriorityDialogTask) {
        synchronized(this) {
            if (showing !== task) return
            showing = null
        }
        main.post { showNext() }
    }

    @JvmStatic
    fun removeTask(task: PriorityDialogTask) {
        val waited = synchronized(this) { waiting.removeAll { it.task === task } }
        val wasShowing = showing === task
        finishTask(task)
        if (waited) task.onSkip() else if (wasShowing) task.onDismiss()
    }

    private fun showNext() {
        val next = synchronized(this) {
            if (showing != null) return
            val entry = waiting.maxWithOrNull(compareBy<Entry> { it.priority }.thenByDescending { it.order }) ?: return
            waiting.remove(entry)
            showing = entry.task
            entry.task
        }
        next.show()
    }
}
