/*
 * Asks for Android runtime permissions through AndPermission, first showing an explanatory popup.
 * The public entry points lead to requestWithPopup, which keeps only the permissions still denied.
 * If none remain, it reports success at once; otherwise it shows the popup and starts the
 * AndPermission request from the popup's callback. Grant and denial results go to handler methods
 * that call a tracking function and then the caller's lambdas. On denial, the rationale helper's
 * callback checks the whole permission list again. showSetting is false on every path through
 * requestPermissions; only a direct call to requestWithPopup can enable it.
 */
package com.cytavel.bundlelibrary.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.RequestExecutor

/**
 *App权限申请配置
 */
object PermissionHelper {
  /**
   *检查是否已全部授权，并回调对应结果
   */
  private fun invokeIfAllGranted(context: Context, permissionsList: ArrayList<String>, onPermissionGranted: () -> Unit, onPermissionDenied: () -> Unit) {
    // This is all-or-nothing: one permission still missing is enough to call onPermissionDenied.
    if (AndPermission.hasPermissions(context, *permissionsList.toTypedArray())) { //全部授权成功，则继续流程
      onPermissionGranted()
    } else { //还有未授权的，无法继续流程
      onPermissionDenied()
    }
  }

  /**
   *申请
   */
  private fun requestWithRationale(context: Context, list: ArrayList<String>, onPermissionGranted: () -> Unit, onPermissionDenied: () -> Unit, showSetting: Boolean) {
    // The ids string is computed once and shared by the grant and denial tracking calls.
    val ids = getPermissionIds(list)

    AndPermission.with(context).runtime().permission(*list.toTypedArray())
        //授权成功
        .onGranted { handleGrantedPermissions(ids, true, onPermissionGranted, it) }
        //授权失败
        .onDenied { handleDeniedPermissions(ids, list, true, context, showSetting, onPermissionGranted, onPermissionDenied, it) }
        //二次提示
        .rationale { wrapContext, permissions, executor -> executeRequest(true, wrapContext, permissions, executor) }
        //开始工作
        .start()
  }

  private fun handleDeniedPermissions(ids: String, permissionsList: ArrayList<String>, fromRequest: Boolean, context: Context, showSetting: Boolean, onPermissionGranted: () -> Unit, onPermissionDenied: () -> Unit, permissions: MutableList<String>) {
    trackPermissionDenied(ids, permissionsList, permissions, fromRequest)
    // permissions is the denied list AndPermission reports; if it is empty, the result is treated
    // as a grant.
    if (permissions.size > 0) { //失败后
      // After the rationale, the result is checked again against every requested permission, not
      // just the ones denied this time.
      PermissionRationaleHelper.showPermissionRationale(context, permissionsList, {
        invokeIfAllGranted(context, permissionsList, onPermissionGranted, onPermissionDenied)
      }, if (showSetting) object : OnSettingPermissionListener {
        override fun onSettingCancel() {
          onPermissionDenied()
        }
      } else null, showSetting)
    } else { //成功后
      onPermissionGranted()
    }
  }

  private fun handleGrantedPermissions(ids: String, fromRequest: Boolean, onPermissionGranted: () -> Unit, permissions: MutableList<String>) {
    trackPermissionGranted(ids, fromRequest)
    onPermissionGranted()
  }

  private fun executeRequest(fromRequest: Boolean, context: Context, permissions: MutableList<String>, executor: RequestExecutor) {
    trackPermissionRationale(permissions, fromRequest)
    executor.execute()
  }

  /**
   *申请定位权限
   */
  fun requestLocationPermission(context: Context, listener: OnPermissionListener?) {
    val popTitle: String = context.getString(R.string.permission_name_location_title)
    val popContent: String = context.getString(R.string.permission_name_location_message)
    requestPermissions(context, popTitle, popContent, listener, Manifest.permission.ACCESS_FINE_LOCATION)
  }

  fun requestWithPopup(context: Context, popTitle: String, popContent: String, listener: OnPermissionListener?, showSetting: Boolean, vararg permissions: String) {
    val list = ArrayList<String>()
    permissions.forEach {
      // Only permissions still denied are requested. For example, passing location and storage
      // when location is already granted leaves only storage in the list.
      if (ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_DENIED) {
        list.add(it)
      }
    }
    // When nothing is left to request, no popup is shown and success is reported at once.
    if (list.size == 0) {
      listener?.onPermissionGranted()
    } else {
      PermissionGrantPopHelper.showGrantPop(context, popTitle, popContent, object : PermissionGrantPopHelper.OnPermissionPopCallback {
        override fun onPopShow() {
          // The request starts when the popup is shown, not when it is dismissed; a null listener
          // turns both outcomes into no-ops.
          requestWithRationale(context, list, { listener?.onPermissionGranted() }, { listener?.onPermissionDenied() }, showSetting)
        }
      })
    }
  }

  /**
   *请求通用的权限接口
   */
  fun requestPermissions(context: Context, popTitle: String, popContent: String, listener: OnPermissionListener?, vararg permissions: String) {
    // The generic entry point always turns off the settings prompt.
    requestWithPopup(context, popTitle, popContent, listener, false, *permissions)
  }

  /**
   *申请存储权限
   */
  fun requestStoragePermission(context: Context, listener: OnPermissionListener?) {
    val popTitle: String = context.getString(R.string.permission_name_storage_title)
    val popContent: String = context.getString(R.string.permission_name_storage_message)
    requestPermissions(context, popTitle, popContent, listener, Manifest.permission.WRITE_EXTERNAL_STORAGE)
  }
}
