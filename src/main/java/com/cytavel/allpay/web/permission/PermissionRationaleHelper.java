/*
 * Builds Chinese explanation text for denied runtime permissions and shows it in an
 * AppSettingsDialog. The confirm button opens the app's system settings page through AndPermission
 * and runs the supplied Setting.Action when the user returns. The cancel button dismisses the
 * dialog and calls DialogCancelCallback. Both public entry points get their text from the List
 * overload of rationalReason, which adds one line per recognized permission.
 */
package com.cytavel.allpay.web.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;

import com.cytavel.bundlelibrary.permission.AppSettingsDialog;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.util.Arrays;
import java.util.List;

public class PermissionRationaleHelper {


    public interface DialogCancelCallback {
        void onCancel();
    }

    /**
     * a rational reason
     * Show why you should grant permissions to me
     *
     * @param permissions one or more permission
     * @return reason
     */
    public static String rationalReason(String... permissions) {
        // Wraps the varargs array in a fixed-size list and delegates to the List overload.
        return rationalReason(Arrays.asList(permissions));
    }

    /**
     * show dialog after permission denied
     * @param context the context
     * @param deniedPermissions denied permissions
     */
    public static void ShowRationalDialogWithDeniedPermissions(final Context context, List<String> deniedPermissions, Setting.Action comeback, final DialogCancelCallback dialogCancelCallback)
    {
        // The cancel path calls dialogCancelCallback.onCancel directly, so callers must pass a
        // non-null callback.
        new AppSettingsDialog
                .Builder(context)
                .setRationale(rationalReason(deniedPermissions))
                .setTitle("请授权以下该权限")
                .setPositiveButton("确定")
                .setNegativeButton("取消")
                .build()
                .showDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed first, so it is gone before the settings page
                        // opens.
                        AndPermission.with(context)
                                .runtime()
                                .setting()
                                .onComeback(comeback)
                                .start();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialogCancelCallback.onCancel();
                    }
                });
    }


    /**
     * Lines are appended in a fixed order (read storage, write storage, camera, fine location,
     * phone state), whatever the order of the list, and each ends with a newline. Permissions
     * outside these five add nothing, so an empty or unrelated list gives an empty string, and
     * duplicates never repeat a line.
     */
    public static String rationalReason(List<String> deniedPermissions)
    {
        StringBuilder sb = new StringBuilder();
        if(deniedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            sb.append("读取存储权限已关闭，开启后以便您使用存储相关功能");
            sb.append("\n");
        }

        if(deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            sb.append("写入存储权限已关闭，开启后以便您使用存储相关功能");
            sb.append("\n");
        }

        if(deniedPermissions.contains(Manifest.permission.CAMERA))
        {
            sb.append("相机权限已关闭，开启后以便您使用拍照功能");
            sb.append("\n");
        }

        if(deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        {
            sb.append("位置权限已关闭，开启后以便您准确查找周围车辆、司机能准确接您上车");
            sb.append("\n");
        }

		if(deniedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
		{
			sb.append("获取手机号码、IMEI、IMSI权限");
			sb.append("\n");
		}
        return sb.toString();
    }

}
