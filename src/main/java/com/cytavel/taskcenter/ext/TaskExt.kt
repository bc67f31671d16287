package com.cytavel.taskcenter.ext

import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.cytavel.majia.R
import java.util.UUID

private const val TAG = "TaskCenter"

/** The kind of task component the query asks for; [value] is what the request sends. */
enum class ComponentType(val value: Int) {
    UNKNOWN(0),
    VIEW(1),
    DIALOG(2)
}

fun logDebug(msg: String) {
    Log.d(TAG, msg)
}

fun logInfo(msg: String) {
    Log.i(TAG, msg)
}

fun logWarning(msg: String) {
    Log.w(TAG, msg)
}

fun log(msg: String) = logInfo(msg)

@JvmName("logText")
fun String.log() = logInfo(this)

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/** Marks a task view with the trace of the task binding that added it. */
fun View.bindTaskID() {
    setTag(R.id.taskcenter_task_trace, Setting.taskTrace)
}

object Setting {
    /** One id for each task binding, so its views and reports can be matched. */
    var taskTrace: String = ""
        private set

    fun setTaskTrace() {
        taskTrace = UUID.randomUUID().toString()
    }
}
