/*
 * A leave-or-retry prompt whose choice goes to a listener set with setClickListener.
 */
package com.cytavel.facebundle.custom.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.cytavel.majia.R

/**
 * onLeave comes from the negative button and onRetry from the positive one; with no listener set,
 * a button only closes the dialog.
 */
interface OnRetainVerifyDialogClickListener {
    fun onLeave()
    fun onRetry()
}

/** Asks a user leaving the face check whether to leave or film again. */
class RetainVerifyDialog : DialogFragment() {

    private var listener: OnRetainVerifyDialogClickListener? = null

    fun setClickListener(listener: OnRetainVerifyDialogClickListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press and outside taps are ignored, so the user must pick one of the two buttons.
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.hello_face_retain_message)
            .setNegativeButton(R.string.hello_face_retain_leave) { _, _ -> listener?.onLeave() }
            .setPositiveButton(R.string.hello_face_retain_retry) { _, _ -> listener?.onRetry() }
            .create()
    }
}
