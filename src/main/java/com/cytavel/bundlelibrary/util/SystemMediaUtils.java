/*
 * Builds Intents for choosing or capturing images, videos and files and hands them to a
 * StartMediaCallback without launching them; the caller starts the Intent and reads the result,
 * for example with extractBitmap. startMedia and startMediaWithPermission first check for storage
 * permissions, plus the camera for camera types, and show an explanation pop and a runtime request
 * through AndPermission when any are missing. dispatchMediaType then runs one private starter per
 * StartMediaType. The camera and image pick starters also create an empty temp file in the app's
 * external files dir and pass its Uri and File along. Every failure sent through onFailed uses
 * status 1 with an empty message.
 */
package com.cytavel.bundlelibrary.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.cytavel.bundlelibrary.permission.PermissionGrantPopHelper;
import com.cytavel.bundlelibrary.permission.PermissionRationaleHelper;
import com.cytavel.majia.R;
import com.cytavel.publicbundle.utils.ImageUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.io.File;
import java.util.List;

public class SystemMediaUtils {




    /**
     * Prefers the data Uri, decoded by ImageUtils. Without one it falls back to the "data" extra,
     * where a camera app returns a small Bitmap when no EXTRA_OUTPUT was given. Any exception,
     * including a null intent or an extra that is not a Bitmap, is swallowed and gives null.
     */
    public static Bitmap extractBitmap(Context context, Intent intent) {
        Bitmap bitmap = null;
        try {
            if (intent.getData() != null || intent.getExtras() != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // 通过Uri获取 bitmap
                    bitmap = ImageUtils.getBitmapFromUri(context, uri);
                } else {
                    Bundle bundle = intent.getExtras();
                    //获取Bitmap
                    if (bundle != null) {
                        bitmap = (Bitmap) bundle.get("data");
                    }
                }
            }
        } catch (final Exception ex) {
        }
        return bitmap;
    }

    public static Uri getFileUri(Context context, File file) {
        String authority = null;
        // The authority is the app's package name, with a fixed string when none is available;
        // FileProvider needs it to match a provider declared in the manifest.
        if (context != null && context.getApplicationContext() != null &&
                !TextUtils.isEmpty(context.getApplicationContext().getPackageName())) {
            authority = context.getApplicationContext().getPackageName();
        } else {
            authority = "com.syvoro.easybike";
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, authority, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static File createTempFileInExternalDir(Context context, String prefix, String suffix,
                                                   String type) {
        // getExternalFilesDir returns null when external storage is unavailable, and
        // File.createTempFile then uses the default temp directory.
        File dir = context.getExternalFilesDir(type);
        File image = null;
        try {
            // Creates the empty file at once, named prefix, a generated number, then suffix. Any
            // exception, including a prefix shorter than three characters, is swallowed and null
            // is returned.
            image = File.createTempFile(
                    prefix,
                    suffix,
                    dir
            );
        } catch (Exception ex) {
        }
        return image;
    }


    private static void startImageCameraAndPick(final Context context, final StartMediaCallback callback) {
        // Returns silently, with no callback, when context or callback is null.
        if (context == null) {
            return;
        }

        if (callback == null) {
            return;
        }

        try{
            // The album picker is the chooser's main target and the camera Intent is added through
            // EXTRA_INITIAL_INTENTS, so the user sees both in one chooser.
            Intent albumIntent = new Intent(Intent.ACTION_PICK);
            albumIntent.setType("image/*");

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Here the file is created directly, so a failure to create it lands in the catch
            // below and is reported through onFailed.
            File file = File.createTempFile(
                    "IMG_" + String.valueOf(System.currentTimeMillis()),
                    ".jpg",
                    dir
            );
            Uri uri = getFileUri(context, file);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            Intent picker = Intent.createChooser(albumIntent,
                    context.getString(R.string.title_select_image));
            picker.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
            // The same uri and file go to the callback so the caller can read the photo when the
            // camera was chosen; an album pick returns its Uri in the result Intent.
            callback.onSuccess(picker, uri, file);
        }catch (Exception e){
            e.printStackTrace();
            callback.onFailed(1, "");
        }

    }

    public static void startMedia(final Context context, StartMediaType mediaType, StartMediaCallback callback) {
        // Null title and text make the permission pop use the default camera strings.
        startMediaWithPermission(context,mediaType,null,null,callback);
    }

    public static void startMediaWithPermission(final Context context, final StartMediaType mediaType,
                                                final String popTitle, final String popText, final StartMediaCallback callback) {
        // A null context or callback, or a type with no permission list, ends here without any
        // callback.
        if (context == null) {
            return;
        }

        if (callback == null) {
            return;
        }

        final String[] permissions = getRequiredPermissions(mediaType);
        if (permissions == null) {
            return;
        }

        // When AndPermission.hasPermissions(context, permissions) is false, the pop is shown before any
        // request. Cancelling it fails with status 1.
        if (!AndPermission.hasPermissions(context, permissions)) {
            // A null or empty popTitle or popText falls back to the resource strings.
            PermissionGrantPopHelper.showPermissionPop(context,
                    TextUtils.isEmpty(popTitle)?
                            context.getString(R.string.premission_camrea_title):popTitle,
                    TextUtils.isEmpty(popText)?
                            context.getString(R.string.premission_camrea_msg):popText,
                    new PermissionGrantPopHelper.OnPermissionPopCallback() {
                        @Override
                        public void onConfirm() {
                            AndPermission.with(context)
                                    .runtime()
                                    .permission(permissions)
                                    .onGranted(new Action<List<String>>() {
                                        @Override
                                        public void onAction(List<String> grantedPermissions) {
                                            dispatchMediaType(context, mediaType, callback);
                                        }
                                    })
                                    .onDenied(new Action<List<String>>() {
                                        @Override
                                        public void onAction(List<String> deniedPermissions) {
                                            // When a permission is permanently denied,
                                            // showRationale receives a Setting.Action that checks
                                            // the permissions again when it runs and then
                                            // dispatches or fails; an ordinary denial fails at
                                            // once.
                                            if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                                                PermissionRationaleHelper.showRationale(context, deniedPermissions,
                                                        new Setting.Action() {
                                                            @Override
                                                            public void onAction() {
                                                                if (AndPermission.hasPermissions(context, permissions)) {
                                                                    dispatchMediaType(context, mediaType, callback);
                                                                } else {
                                                                    callback.onFailed(1, "");
                                                                }
                                                            }
                                                        });
                                            } else {
                                                callback.onFailed(1, "");
                                            }
                                        }
                                    })
                                    .start();
                        }
                        @Override
                        public void onCancel() {
                            callback.onFailed(1, "");
                        }
                    });
        } else {
            // With every permission already held, no pop is shown and the starter runs directly.
            dispatchMediaType(context, mediaType, callback);
        }
    }

    private static String[] getRequiredPermissions(final StartMediaType mediaType) {
        // Pick types need storage read and write; the camera types, IMAGE_CAMERA_AND_PICK
        // included, also need CAMERA.
        switch (mediaType) {
            case IMAGE_PICK:
            case IMAGE_VIDEO_PICK:
            case FILE_PICK:
                return new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case IMAGE_CAMERA:
            case VIDEO_CAMERA:
            case IMAGE_CAMERA_AND_PICK:
                return new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                return null;
        }
    }

    private static void startImagePick(final Context context, final StartMediaCallback callback) {
        if (context == null) {
            return;
        }

        if (callback == null) {
            return;
        }

        // An exception anywhere below is swallowed and neither callback method is called.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            // A temp file is prepared and passed on with its Uri; uri stays null when
            // createTempFileInExternalDir returned null.
            File file = createTempFileInExternalDir(
                    context, "IMG_" + System.currentTimeMillis(),
                    ".jpg", Environment.DIRECTORY_PICTURES);
            Uri uri = file != null ? getFileUri(context, file) : null;

            Intent picker = Intent.createChooser(intent,
                    context.getString(R.string.title_select_image));
            callback.onSuccess(picker, uri, file);
        } catch (Exception ex) {
        }
    }

    private static void startImageVideoPick(final Context context, final StartMediaCallback callback) {
        if (context == null) {
            return;
        }

        if (callback == null) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});

            Intent picker = Intent.createChooser(intent,
                    context.getString(R.string.title_select_image));
            callback.onSuccess(picker, null, null);
        } catch (Exception ex) {
        }
    }

    private static void dispatchMediaType(Context context, StartMediaType mediaType, StartMediaCallback callback) {
        // Each of the six enum values maps to exactly one starter.
        switch (mediaType) {
            case IMAGE_PICK:
                startImagePick(context, callback);
                break;
            case IMAGE_VIDEO_PICK:
                startImageVideoPick(context, callback);
                break;
            case IMAGE_CAMERA:
                startImageCamera(context, callback);
                break;
            case VIDEO_CAMERA:
                startVideoCamera(context, callback);
                break;
            case IMAGE_CAMERA_AND_PICK:
                startImageCameraAndPick(context, callback);
                break;
            case FILE_PICK:
                startFilePick(context, callback);
                break;
        }
    }

    private static void startFilePick(final Context context, final StartMediaCallback callback) {
        if (context == null) {
            return;
        }

        if (callback == null) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // CATEGORY_OPENABLE limits the choices to content that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");

            Intent picker = Intent.createChooser(intent,
                    context.getString(R.string.title_select_file));
            callback.onSuccess(picker, null, null);
        } catch (Exception ex) {

        }
    }

    private static void startImageCamera(Context context, StartMediaCallback callback) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // When no app can handle the capture Intent, nothing happens and neither callback
            // method is called.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                File file = createTempFileInExternalDir(
                        context, "IMG_" + System.currentTimeMillis(),
                        ".jpg", Environment.DIRECTORY_PICTURES);
                Uri uri = getFileUri(context, file);
                // With EXTRA_OUTPUT set, the camera app writes the full image to this file instead
                // of returning it in the result.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                callback.onSuccess(intent, uri, file);
            }
        } catch (Exception ex) {
            callback.onFailed(1, "");
        }
    }

    private static void startVideoCamera(Context context, StartMediaCallback callback) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            if (intent.resolveActivity(context.getPackageManager()) != null) {
                File file = createTempFileInExternalDir(
                        context, "Video_" + System.currentTimeMillis(),
                        ".mp4", Environment.DIRECTORY_DCIM);
                Uri uri = getFileUri(context, file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // 1 is the high quality value defined for EXTRA_VIDEO_QUALITY.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

                callback.onSuccess(intent, uri, file);
            }
        } catch (Exception ex) {
            callback.onFailed(1, "");
        }
    }

    /**
     * Selects both the permissions requested and the starter that builds the Intent.
     */
    public enum StartMediaType {

        /**
         * 相册中选择图片
         */
        IMAGE_PICK,

        /**
         * 拍照获取图片
         */
        IMAGE_CAMERA,

        /**
         * 录制视频
         */
        VIDEO_CAMERA,

        /**
         * 拍照或相册中选择图片
         */
        IMAGE_CAMERA_AND_PICK,

        /**
         * 选择文件
         */
        FILE_PICK,

        /**
         * Picks either an image or a video from a single picker.
         */
        IMAGE_VIDEO_PICK
    }

    public interface StartMediaCallback {
        /**
         * intent is ready to launch; uri and file point at the prepared output file for the camera
         * and image pick types and are null for the other pick types.
         */
        void onSuccess(Intent intent, Uri uri, File file);

        /**
         * Every caller in this class passes status 1 and an empty message.
         */
        void onFailed(int status, String message);
    }
}
