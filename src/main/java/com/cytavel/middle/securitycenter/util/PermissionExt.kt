package com.cytavel.middle.securitycenter.util

import android.Manifest
import android.content.Context
import androidx.fragment.app.Fragment
import com.yanzhenjie.permission.AndPermission

/** Whether the app may record audio (trip recording). */
fun hasRecordPermission(context: Context?): Boolean =
    context != null && AndPermission.hasPermissions(context, Manifest.permission.RECORD_AUDIO)

fun Fragment.hasRecordPermission(): Boolean = hasRecordPermission(context)

fun Fragment.isRecordPermissionGranted(): Boolean = hasRecordPermission(context)

/** Whether the app may record video with sound (plate video certification). */
fun Context?.hasVideoRecordPermission(): Boolean =
    this != null && AndPermission.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

fun isPermissionGranted(context: Context?): Boolean = hasRecordPermission(context)
