/*
 * Wraps AndPermission runtime requests for one context and reports each outcome through the
 * PermissionCallback passed to the constructor. Each check method first stores its constant in
 * type, then requests its permission group. A grant calls onUserAllowPermissions; a denial either
 * calls onUserDenied directly or opens the settings dialog. That dialog's confirm button opens the
 * system permission settings, and on return onComeBack reads type to repeat the same check, so
 * type must be set before a request starts. The dialog's cancel button ends the flow with
 * onUserDenied.
 */
package com.cytavel.chezhu.common

import android.content.Context
import android.content.DialogInterface
import com.cytavel.bundlelibrary.permission.AppSettingsDialog
import com.cytavel.chezhu.R
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.RequestExecutor

/**
 * One callback instance serves every check method, so a result does not say which request it
 * answers; callers have to track which method they last called.
 */
class VehiclePermissionDelegate(val context: Context, val permissionCallback: PermissionCallback) {

    /**
     * These values are only tags stored in type; onComeBack and getTipsContent switch on them to
     * pick the retry method and the dialog text.
     */
    companion object {
        const val CAMERA_STORAGE = 1
        const val CALL_PHONE = 2
        const val CONTACTS = 3
        const val CAMERA = 4
        const val STORAGE = 5
        const val RECORD_AUDIO = 6
        const val LOCATION = 7
        /**
         * Checks only fine location, while the request methods ask for coarse and fine location
         * together.
         */
        fun hasLocationPermission(context: Context): Boolean {
            return AndPermission.hasPermissions(context, "android.permission.ACCESS_FINE_LOCATION")
        }
        fun hasRecordAudioPermission(context: Context): Boolean {
            return AndPermission.hasPermissions(context, "android.permission.RECORD_AUDIO")
        }

    }

    // Last requested permission group, used to retry after returning from the settings screen
    private var type: Int = 0
    fun checkLocationPermission() {
        type = LOCATION
        // The rationale handler calls execute at once, so the request goes on to the system prompt
        // without showing any explanation first.
        AndPermission.with(context)
                .runtime()
                .permission("android.permission.ACCESS_COARSE_LOCATION")
                .permission("android.permission.ACCESS_FINE_LOCATION")
                .onGranted {
                    permissionCallback.onUserAllowPermissions()
                }
                .onDenied {
                    // The dialog shows the location text because type was set to LOCATION before
                    // the request started.
                    showPermissionSettingDialog()
                }
                .rationale { _, _, executor: RequestExecutor -> executor.execute() }
                .start()
    }

    /**
     * Makes the same request as checkLocationPermission, but a denial goes straight to
     * onUserDenied with no settings dialog and no retry.
     */
    fun checkLocationPermissionNoDialog() {
        type = LOCATION
        AndPermission.with(context)
                .runtime()
                .permission("android.permission.ACCESS_COARSE_LOCATION")
                .permission("android.permission.ACCESS_FINE_LOCATION")
                .onGranted {
                    permissionCallback.onUserAllowPermissions()
                }
                .onDenied {
                    permissionCallback.onUserDenied()
                }
                .rationale { _, _, executor: RequestExecutor -> executor.execute() }
                .start()
    }

    fun checkCameraPermission() {
        type = CAMERA
        AndPermission.with(context)
                .runtime()
                .permission("android.permission.CAMERA")
                .onGranted {
                    permissionCallback.onUserAllowPermissions()
                }
                .onDenied {
                    showPermissionSettingDialog()
                }
                .rationale { _, _, executor: RequestExecutor -> executor.execute() }
                .start()

    }

    /**
     * onGranted runs only when both camera and storage are granted; if either is denied, onDenied
     * runs and the settings dialog opens.
     */
    fun checkCameraAndStoragePermission() {
        type = CAMERA_STORAGE
        AndPermission.with(context)
                .runtime()
                .permission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted {
                    permissionCallback.onUserAllowPermissions()
                }
                .onDenied {
                    showPermissionSettingDialog()
                }
                .rationale { _, _, executor: RequestExecutor -> executor.execute() }
                .start()

    }

    fun checkPhonePermission() {
        type = CALL_PHONE
        AndPermission.with(context)
                .runtime()
                .permission("android.permission.CALL_PHONE")
                .onGranted {
                    permissionCallback.onUserAllowPermissions()
                }
                .onDenied {
                    showPermissionSettingDialog()
                }
                .rationale { _, _, executor: RequestExecutor -> executor.execute() }
                .start()

    }

    fun checkContactPermission() {
        type = CONTACTS
        AndPermission.with(context)
                .runtime()
                .permission("android.permission.READ_CONTACTS")
                .onGranted {
                    permissionCallback.onUserAllowPermissions()
                }
                .onDenied {
                    showPermissionSettingDialog()
                }
                .rationale { _, _, executor: RequestExecutor -> executor.execute() }
                .start()
    }

    fun checkRecordAudioAndStoragePermission() {
        type = RECORD_AUDIO
        AndPermission.with(context)
                .runtime()
                .permission("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted {
                    permissionCallback.onUserAllowPermissions()
                }
                .onDenied {
                    showPermissionSettingDialog()
                }.rationale { _, _, executor: RequestExecutor -> executor.execute() }
                .start()
    }

    /**
     * A storage denial goes straight to onUserDenied, so the STORAGE tag is never used by the
     * dialog or by onComeBack on this path.
     */
    fun checkStoragePermission() {
        type = STORAGE
        AndPermission.with(context)
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted {
                    permissionCallback.onUserAllowPermissions()
                }
                .onDenied {
                    permissionCallback.onUserDenied()
                }.rationale { _, _, executor: RequestExecutor -> executor.execute() }
                .start()

    }

    /**
     * Stores STORAGE as type and, like checkStoragePermission, reports a denial without showing
     * the dialog.
     */
    fun checkLocationAndRecordAudioPermission() {
        type = STORAGE
        AndPermission.with(context)
                .runtime()
                .permission("android.permission.RECORD_AUDIO")
                .permission("android.permission.ACCESS_COARSE_LOCATION")
                .permission("android.permission.ACCESS_FINE_LOCATION")
                .onGranted {
                    permissionCallback.onUserAllowPermissions()
                }
                .onDenied {
                    permissionCallback.onUserDenied()
                }.rationale { _, _, executor: RequestExecutor -> executor.execute() }
                .start()
    }

    /**
     * The dialog text depends on type, so a check method should set it before this is called; if
     * it is called from outside while type is still 0, the else branch supplies the generic tips.
     */
    fun showPermissionSettingDialog() {
        AppSettingsDialog.Builder(context)
                .setRationale(getTipsContent())
                .setTitle(context.getString(R.string.hitch_permission_dialog_title))
                .setPositiveButton(context.getString(R.string.hitch_dialog_confirm))
                .setNegativeButton(context.getString(R.string.hitch_cancel))
                .build()
                .showDialog(DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    // Opens the system settings screen. onComeback fires when the user returns,
                    // and the repeated check can open this dialog again if access is still denied,
                    // so the cycle continues until the user grants access or presses cancel.
                    AndPermission.with(context).runtime().setting().onComeback {
                        onComeBack()
                    }.start()

                }, DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    permissionCallback.onUserDenied()
                })
    }

    /**
     * Values with no branch here, STORAGE and the initial 0, do nothing on return, so no callback
     * fires for them.
     */
    private fun onComeBack() {
        when (type) {
            CALL_PHONE -> checkPhonePermission()
            CAMERA -> checkCameraPermission()
            CAMERA_STORAGE -> checkCameraAndStoragePermission()
            CONTACTS -> checkContactPermission()
            LOCATION -> checkLocationPermission()
            RECORD_AUDIO -> checkRecordAudioAndStoragePermission()
        }
    }

    /**
     * Example: after checkCameraAndStoragePermission, type is CAMERA_STORAGE, so the camera tips
     * are shown, the same as for CAMERA.
     */
    private fun getTipsContent(): String =
            when (type) {
                CALL_PHONE ->
                    context.getString(R.string.hitch_permission_phone_tips)
                CAMERA, CAMERA_STORAGE ->
                    context.getString(R.string.hitch_permission_camera_tips)
                CONTACTS ->
                    context.getString(R.string.hitch_permission_contact_tips)
                RECORD_AUDIO ->
                    context.getString(R.string.hitch_permission_record_audio_tips)
                // Unlike the other branches, this text is an inline literal, not a string
                // resource, so it does not change with the app's resource locale.
                LOCATION -> {
                    "位置权限已关闭，开启后以便定位您当前位置，为您提供发布行程等顺风车服务"
                }
                else ->
                    context.getString(R.string.hitch_permission_other_tips)
            }

    /**
     * Implemented by the caller. onUserDenied comes either from a direct denial or from the
     * dialog's cancel button.
     */
    interface PermissionCallback {
        fun onUserAllowPermissions()
        fun onUserDenied()
    }
}
