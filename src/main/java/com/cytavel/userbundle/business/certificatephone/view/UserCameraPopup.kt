/*
 * Builder-style dialog for choosing between the album and the camera. setTitle and
 * setUserCameraPopClickListener return the popup for chaining, and showPopupWindow builds a new
 * AlertDialog on each call.
 */
package com.cytavel.userbundle.business.certificatephone.view

import android.app.AlertDialog
import android.content.Context
import com.cytavel.userbundle.business.certificatephone.listener.UserCameraPopListener

/** Asks for the album or the camera. */
class UserCameraPopup(private val context: Context) {
    private var title: String? = null
    private var listener: UserCameraPopListener? = null

    fun setTitle(title: String?) = apply { this.title = title }

    fun setUserCameraPopClickListener(listener: UserCameraPopListener?) = apply { this.listener = listener }

    fun showPopupWindow() {
        // The first item (which 0) calls onAlbumClick and any other item calls onCameraClick. With
        // no listener set, a tap only closes the dialog.
        AlertDialog.Builder(context).setTitle(title).setItems(arrayOf("相册", "拍照")) { _, which ->
            if (which == 0) listener?.onAlbumClick() else listener?.onCameraClick()
        }.show()
    }
}
