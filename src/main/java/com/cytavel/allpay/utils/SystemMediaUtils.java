/*
 * Launches system media pickers for the caller. It first obtains, through AndPermission, the
 * runtime permissions a StartMediaType needs. It then builds the matching intent plus a temp image
 * or video file and its Uri, and passes them to StartMediaCallback.onSuccess for the caller to
 * start. Permission denial ends in onFailed(1, ""), after a rationale dialog with a settings route
 * when the denial is permanent. Static helpers create temp files in app-specific external storage,
 * turn files into shareable Uris and decode a Bitmap from a returned intent.
 */
package com.cytavel.allpay.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.cytavel.allpay.R;
import com.cytavel.allpay.web.permission.PermissionRationaleHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.io.File;
import java.util.List;

/**
 * 系统媒体交互工具类
 */
public class SystemMediaUtils {
    /**
     * 系统的媒体交互类型
     */
    public enum StartMediaType {
        /**
         * 相册选择图像
         */
        IMAGE_PICK,
        /**
         * 拍照获取图像
         */
        IMAGE_CAMERA,

        /**
         * Gallery chooser that also offers the camera as an extra entry; the returned Uri and file
         * serve only the camera route.
         */
        IMAGE_CAMERA_AND_PICK,
        /**
         * 拍摄视频
         */
        VIDEO_CAMERA
    }

    /**
     * onSuccess hands over an intent the caller must start itself; every failure path here reports
     * errorType 1 with an empty message.
     */
    public interface StartMediaCallback {
        /**
         * 启动系统选图或拍照页面时成功回调
         */
        void onSuccess(Intent intent, Uri uri, File imageFile);

        /**
         * 启动系统页面失败
         */
        void onFailed(int errorType, String errorMsg);
    }

    /**
     * 根据媒体交互类型啟動對應系統頁面或功能
     *
     * @param context   上下文
     * @param type      {@link StartMediaType}
     * @param mCallback 成功 or 失败的回调
     */
    public static void startSystemMediaViewByType(final Context context, final StartMediaType type,
            final StartMediaCallback mCallback) {
        // A missing context or callback returns silently, with neither callback invoked.
        if (context == null) return;
        if (mCallback == null) return;
        final String[] mPermissions = applyPermissions(type);
        if (mPermissions == null) return;
        // When the permissions are already granted, the request is skipped and the intent is built
        // immediately.
        if (!AndPermission.hasPermissions(context, mPermissions)) {
            AndPermission.with(context).runtime().permission(mPermissions).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    startSystemMediaViewByAction(context, type, mCallback);
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    // A permanent (don't-ask-again) denial gets a rationale dialog offering
                    // settings; an ordinary denial fails straight away.
                    if (AndPermission.hasAlwaysDeniedPermission(context, mPermissions)) {
                        PermissionRationaleHelper.ShowRationalDialogWithDeniedPermissions(context, data,
                                new Setting.Action() {
                                    @Override
                                    public void onAction() {
                                        // Permissions are rechecked on return from settings, since
                                        // the user may have left without granting them.
                                        if (AndPermission.hasPermissions(context, mPermissions)) {
                                            startSystemMediaViewByAction(context, type, mCallback);
                                        } else {
                                            mCallback.onFailed(1, "");
                                        }
                                    }
                                },
                                new PermissionRationaleHelper.DialogCancelCallback() {
                                    @Override
                                    public void onCancel() {
                                        mCallback.onFailed(1, "");
                                    }
                                });
                    } else {
                        mCallback.onFailed(1, "");
                    }
                }
            }).start();
        } else {
            startSystemMediaViewByAction(context, type, mCallback);
        }
    }

    /**
     * Gallery picking needs only storage access; every camera-based type also needs CAMERA.
     */
    private static String[] applyPermissions(StartMediaType type) {
        switch (type) {
            case IMAGE_PICK: { //相册
                return new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                };
            }
            case IMAGE_CAMERA:
            case VIDEO_CAMERA:
            case IMAGE_CAMERA_AND_PICK:{ //拍照
                return new String[]{
                        "android.permission.CAMERA",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                };
            }
        }
        return null;
    }

    /**
     * Maps each type to its intent builder; reached only once the permissions from
     * applyPermissions are held.
     */
    private static void startSystemMediaViewByAction(Context context, StartMediaType type,
            StartMediaCallback callback) {
        switch (type) {
            case IMAGE_PICK: { //相册
                startSystemImagePickViewByAction(context, callback);
                break;
            }
            case IMAGE_CAMERA: {//拍照
                startSystemImageCaptureViewByAction(context, callback);
                break;
            }
            case VIDEO_CAMERA: {//拍摄视频
                startSystemVideoCaptureViewByAction(context, callback);
                break;
            }
            case IMAGE_CAMERA_AND_PICK:{//拍照或者相册
                startSystemImageCaptureAndPickViewByAction(context, callback);
            }
        }
    }


    /**
     * Any exception is printed and reported through onFailed.
     */
    private static void startSystemImageCaptureAndPickViewByAction(Context context, StartMediaCallback callback) {
        if (context == null) return;
        if (callback == null) return;
        try {
            //相册
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            //相機
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // getExternalFilesDir may return null when shared storage is unavailable, in which
            // case File.createTempFile falls back to the default temp directory.
            File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Created here directly, not via the createTempFile helper, so a failure throws into
            // the catch and becomes onFailed.
            File imageFile = File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", storageDir);
            Uri imageFileUri = getUriForFile(context, imageFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
            // 创建选择
            Intent chooser = Intent.createChooser(pickIntent, context.getString(R.string.title_select_image));
            // EXTRA_INITIAL_INTENTS adds the camera intent to the gallery chooser; a gallery
            // result arrives in the result intent's data, while a camera shot is written to
            // imageFileUri.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
            callback.onSuccess(chooser, imageFileUri, imageFile);
        }catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(1, "");
        }

    }

    /**
     * 启动系统相册选择页面
     */
    private static void startSystemImagePickViewByAction(Context context, StartMediaCallback callback) {
        if (context == null) return;
        if (callback == null) return;
        // Exceptions are reported through onFailed, here and in the two capture methods below.
        try {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            // A temp file is made even for picking; if the helper returns null, getUriForFile
            // throws and the catch reports onFailed.
            File imageFile = createTempFile(context, "IMG_" + System.currentTimeMillis(), ".jpg",
                    Environment.DIRECTORY_PICTURES);
            Uri imageFileUri = getUriForFile(context, imageFile);
            // The chooser wraps the pick intent so the user can choose which gallery app handles
            // it.
            callback.onSuccess(Intent.createChooser(pickIntent, context.getString(R.string.title_select_image)), imageFileUri, imageFile);
        } catch (Exception e) {
            callback.onFailed(1, "");
        }
    }

    /**
     * 启动系统照相机页面
     */
    private static void startSystemImageCaptureViewByAction(Context context, StartMediaCallback callback) {
        // No null guards here; when no app resolves ACTION_IMAGE_CAPTURE the method returns
        // without calling either callback.
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(context.getPackageManager()) != null) {
                File imageFile = createTempFile(context, "IMG_" + System.currentTimeMillis(), ".jpg",
                        Environment.DIRECTORY_PICTURES);
                Uri imageFileUri = getUriForFile(context, imageFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                callback.onSuccess(cameraIntent, imageFileUri, imageFile);
            }
        } catch (Exception e) {
            callback.onFailed(1, "");
        }
    }

    /**
     * 启动系统摄影机页面
     */
    private static void startSystemVideoCaptureViewByAction(Context context, StartMediaCallback callback) {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (cameraIntent.resolveActivity(context.getPackageManager()) != null) {
                // Videos go to the app's DCIM subdirectory rather than Pictures.
                File imageFile = createTempFile(context, "Video_" + System.currentTimeMillis(), ".mp4",
                        Environment.DIRECTORY_DCIM);
                Uri imageFileUri = getUriForFile(context, imageFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                // Quality 1 requests the high-quality setting; 0 would mean low.
                cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                callback.onSuccess(cameraIntent, imageFileUri, imageFile);
            }
        } catch (Exception e) {
            callback.onFailed(1, "");
        }
    }

    /**
     * Returns null instead of throwing when the file cannot be created; storageType is an
     * Environment directory name such as DIRECTORY_PICTURES.
     */
    public static File createTempFile(Context context, String prefix, String suffix, String storageType) {
        File storageDir = context.getExternalFilesDir(storageType);
        File file = null;
        try {
            file = File.createTempFile(prefix, suffix, storageDir);
        } catch (Exception e) {

        }
        return file;
    }

    /**
     * 主要是用来处理android 7.0 调取拍照拍摄时，无法进行文件操作的问题
     */
    public static Uri getUriForFile(final Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, "com.syvoro.easybike", file);
        }
        // Below API 24 a plain file Uri is returned.
        return Uri.fromFile(file);
    }

    /**
     * 根据Intent返回值来解析出Bitmap对象
     */
    public static Bitmap makeBitmapForIntentData(Context context, Intent data) {
        Bitmap imageBitmap = null;
        try {
            // A null intent or a non-Bitmap "data" extra ends in the catch and yields null. A
            // content Uri is preferred; otherwise the "data" extra is used, which camera apps fill
            // with a small bitmap when no EXTRA_OUTPUT was given.
            if (data.getData() != null || data.getExtras() != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    imageBitmap = ImageUtils.getBitmapFromUri(context, uri);
                } else {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        imageBitmap = (Bitmap) bundle.get("data");
                    }
                }
            }
        } catch (Exception e) {
        }
        return imageBitmap;
    }
}
