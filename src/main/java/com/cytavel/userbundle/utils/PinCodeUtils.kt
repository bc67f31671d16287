package com.cytavel.userbundle.utils

import android.content.ClipboardManager
import android.content.Context
import com.cytavel.publicbundle.sp.SPHandle

/**
 * Pin codes (commands) copied to the clipboard: the copied text is read once; after a dialog showed
 * for it, or after it matched nothing, the same text is not offered again.
 */
object PinCodeUtils {
    private const val SP_NAME = "user_pin_code"
    private const val KEY_HANDLED = "handled_command"

    /** The copied text, unless empty or already handled. */
    @JvmStatic
    fun readCommand(context: Context): String? {
        val text = clipboardText(context)?.trim()
        if (text.isNullOrEmpty()) return null
        return if (text == SPHandle.newInstance(context, SP_NAME).getString(KEY_HANDLED, "")) null else text
    }

    /** The copied text has been handled: it is not offered again. */
    @JvmStatic
    fun markHandled(context: Context, command: String?) {
        SPHandle.newInstance(context, SP_NAME).putString(KEY_HANDLED, command ?: "")
    }

    /** A dialog showed for what is on the clipboard now. */
    @JvmStatic
    fun recordShown(context: Context) = markHandled(context, clipboardText(context)?.trim())

    private fun clipboardText(context: Context): String? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val clip = clipboard?.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        return clip.getItemAt(0).coerceToText(context)?.toString()
    }
}
