/*
 * Forwards a student-certification broadcast to the single callback that was set. Nothing happens
 * until a callback is set.
 */
package com.cytavel.userbundle.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Hears "com.talrelia.student.cert" and hands on its "accountStatus" and "reason". */
class StudentCertReceiver : BroadcastReceiver() {
    private var callback: OnStudentCertCallback? = null

    fun setCallback(callback: OnStudentCertCallback?) {
        this.callback = callback
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A missing accountStatus arrives as 0, the same as an explicit 0, and a missing reason
        // arrives as null.
        callback?.onStudentCertResult(intent.getIntExtra("accountStatus", 0), intent.getStringExtra("reason"))
    }

    interface OnStudentCertCallback {
        fun onStudentCertResult(accountStatus: Int, reason: String?)
    }
}
