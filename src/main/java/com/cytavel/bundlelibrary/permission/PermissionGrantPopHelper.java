package com.cytavel.bundlelibrary.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Explains a permission before the system asks for it. showGrantPop shows the explanation and goes on with the
 * request at once; showPermissionPop asks first and goes on only when the user agrees.
 */
public final class PermissionGrantPopHelper {

    public interface OnPermissionPopCallback {
        /** The explanation is on screen: the system request may start. */
        default void onPopShow() {
        }

        default void onGranted(boolean isGranted) {
        }

        /** The user agreed to the explanation. */
        default void onConfirm() {
        }

        default void requestPermission() {
        }

        /** The user declined the explanation. */
        default void onCancel() {
        }

        default void requestPermissionCancel() {
        }
    }

    private PermissionGrantPopHelper() {
    }

    public static void showGrantPop(Context context, String title, String content, OnPermissionPopCallback callback) {
        Toast.makeText(context, title + "\n" + content, Toast.LENGTH_LONG).show();
        if (callback != null) {
            callback.onPopShow();
        }
    }

    public static void showPermissionPop(Context context, String title, String content, final OnPermissionPopCallback callback) {
        // Without a live screen no dialog can be shown: the request goes on as if the user agreed.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            if (callback != null) {
                callback.onConfirm();
                callback.requestPermission();
            }
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onConfirm();
                        callback.requestPermission();
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onCancel();
                        callback.requestPermissionCancel();
                    }
                })
                .show();
    }
}
