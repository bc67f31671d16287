/*
 * Sends permission events to HiUBT analytics under one category. The three internal track
 * functions share a builder that adds the permission ids and whether the call came from a request.
 * For denials it also adds the denied ids.
 */
package com.cytavel.bundlelibrary.permission

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.CustomUbtEvent

private const val CATEGORY = "platform"

/** The permissions of a request as one field: their short names, comma-joined. */
internal fun getPermissionIds(permissions: List<String>): String =
    permissions.joinToString(",") { it.substringAfterLast('.') }

private fun track(eventId: String, ids: String, fromRequest: Boolean, denied: List<String>? = null) {
    val event = CustomUbtEvent(eventId, CATEGORY)
    event.putBusinessInfo("permissions", ids)
    event.putBusinessInfo("fromRequest", fromRequest)
    if (denied != null) event.putBusinessInfo("denied", getPermissionIds(denied))
    HiUBT.getInstance().track(event)
}

internal fun trackPermissionGranted(ids: String, fromRequest: Boolean) =
    track("permission_granted", ids, fromRequest)

/**
 * An empty ids string falls back to the requested list. For example, requested
 * [android.permission.CAMERA] gives "CAMERA".
 */
internal fun trackPermissionDenied(ids: String, requested: List<String>, denied: List<String>, fromRequest: Boolean) =
    track("permission_denied", ids.ifEmpty { getPermissionIds(requested) }, fromRequest, denied)

internal fun trackPermissionRationale(permissions: List<String>, fromRequest: Boolean) =
    track("permission_rationale", getPermissionIds(permissions), fromRequest)
