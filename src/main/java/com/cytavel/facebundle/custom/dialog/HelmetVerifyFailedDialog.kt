/*
 * A dialog that cannot be dismissed by back or outside taps: it shows a picture loaded with Glide
 * above a message, and hands the user's retry or cancel choice to a listener set after
 * construction.
 */
package com.cytavel.facebundle.custom.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.cytavel.majia.R

/**
 * Receives the two choices of HelmetVerifyFailedDialog: the negative button calls onRetry and the
 * positive one calls onCancel.
 */
interface OnHelmetVerifyFailedDialogClickListener {
    fun onRetry()
    fun onCancel()
}

/** Shown when the helmet check of the face video fails: the page's failed picture ([imageUrl]) and two choices. */
class HelmetVerifyFailedDialog(private val imageUrl: String? = null) : DialogFragment() {

    /**
     * A plain field, so it holds only for this instance; while it is null a button just closes the
     * dialog.
     */
    private var listener: OnHelmetVerifyFailedDialogClickListener? = null

    fun setClickListener(listener: OnHelmetVerifyFailedDialogClickListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        val image = ImageView(requireContext()).apply { adjustViewBounds = true }
        // With a null or empty URL the image view is left blank.
        if (!imageUrl.isNullOrEmpty()) Glide.with(this).load(imageUrl).into(image)
        return AlertDialog.Builder(requireContext())
            .setView(image)
            .setMessage(R.string.hello_face_helmet_failed_message)
            .setNegativeButton(R.string.hello_face_helmet_failed_retry) { _, _ -> listener?.onRetry() }
            .setPositiveButton(R.string.hello_face_helmet_failed_cancel) { _, _ -> listener?.onCancel() }
            .create()
    }
}
