/*
 * Shows a long toast through the application context. A null context does nothing, and exceptions
 * are printed rather than thrown.
 */
package com.cytavel.map.navigator.utils

import android.content.Context
import android.widget.Toast

object ToastManager {
  fun showToast(context: Context?, text: String) {
    try {
      context?.run {
        Toast.makeText(applicationContext, text, Toast.LENGTH_LONG).show()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
