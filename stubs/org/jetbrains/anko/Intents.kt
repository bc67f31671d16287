/*
 * Stands in for Anko Commons (org.jetbrains.anko), not served by Maven Central: starting an
 * activity by its type, dialling and texting.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivityForResult(this, T::class.java, requestCode, params)

/** Calls [number]; false when no app can. */
fun Context.makeCall(number: String): Boolean = start(Intent(Intent.ACTION_CALL, Uri.parse("tel:$number")))

/** Opens the SMS app on [number] with [text]; false when no app can. */
fun Context.sendSMS(number: String, text: String = ""): Boolean =
    start(Intent(Intent.ACTION_VIEW, Uri.parse("sms:$number")).putExtra("sms_body", text))

private fun Context.start(intent: Intent): Boolean = try {
    startActivity(intent)
    true
} catch (e: ActivityNotFoundException) {
    false
}
