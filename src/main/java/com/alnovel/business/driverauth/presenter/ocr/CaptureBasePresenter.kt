/*
 * Runs a capture screen that hands a photo path back to its caller, from either a camera frame or
 * the gallery picker. Camera bytes arrive through setCapturedImage. processCapture decodes them at
 * a size derived from the preview and crop ratio, saves a JPEG under the app's Pictures/Camera
 * folder, and then reports it either directly or after Luban compression. Gallery picks come back
 * through onActivityResult under request code 188. Each successful path ends in returnResult or
 * returnFilePath, which set RESULT_OK with the path and callbackId and finish the view;
 * applyParamsJson must run before processCapture for cameraParam choices such as skipping
 * compression to apply.
 */
package com.alnovel.business.driverauth.presenter.ocr

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import com.blankj.utilcode.util.Utils
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.publicbundle.utils.SystemUtils
import com.cytavel.vehicleplatform.utils.showToast
import com.alnovel.business.driverauth.presenter.CapturePresenter
import com.alnovel.business.repo.model.camera.CameraParam
import com.alnovel.business.utils.decodeSampledBitmap
import com.alnovel.business.utils.saveBitmapAsJpeg
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.compress.OnCompressListener
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Subclasses implement applyCameraParam, which receives the parsed parameters after cameraParam is
 * already stored, and fill the display fields below from them.
 */
abstract class CaptureBasePresenter(context: Context, var view: CapturePresenter.View) :
        AbstractMustLoginPresenter(context, view), CapturePresenter {

    /**
     * When set, processCapture widens the decode size toward this fraction of the screen; null
     * leaves the preview size unchanged.
     */
    var cropRatio: Float? = null
    /**
     * ON_CODE selects the framed preview sizes; null or any other value lets type choose them.
     */
    var showFrame: String? = null
    var cameraParam: CameraParam? = null
        private set
    /**
     * Raw captured bytes, empty until setCapturedImage runs; while it stays empty, processCapture
     * only finishes the view.
     */
    var imageData: ByteArray = ByteArray(0)
    var showAlbum: String? = null
    var type: String? = null
    /**
     * Set true for gallery picks and false for camera captures just before returnResult, and
     * reported to the caller as isAlbum 1 or 0.
     */
    private var albumSelected = false
    private var callbackId: String? = ""

    /**
     * Finishes the screen at once when camera or storage permission is missing.
     */
    override fun ensurePermissions() {
        if (!checkPermissions()) {
            view.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                // 188 is the request code openGallery2 passes to forActivityResult. Only the first
                // selection is used, and its compressed copy is preferred when the picker made
                // one; an empty list, another code or a cancelled result leaves the screen open.
                188 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    if (selectList != null && selectList.isNotEmpty()) {
                        val firstItem = selectList[0]
                        val targetPath: String = if (firstItem.isCompressed) firstItem.compressPath else firstItem.path
                        albumSelected = true
                        returnResult(targetPath, firstItem.width, firstItem.height)
                    }
                }
                else -> {
                }
            }
        }
    }

    abstract fun applyCameraParam(params: CameraParam)

    override fun setCallbackId(callbackId: String?) {
        this.callbackId = callbackId
    }

    override fun setCapturedImage(imageData: ByteArray) {
        this.imageData = imageData
    }

    override fun getScreenWidth(): Int {
        return DeviceUtil.getScreenWidth(context as Activity)
    }

    /**
     * A null parse result leaves the previous cameraParam and subclass settings untouched.
     */
    override fun applyParamsJson(paramsJson: String?) {
        val cameraParam = JsonUtils.fromJson(paramsJson, CameraParam::class.java)
        if (cameraParam != null) {
            this.cameraParam = cameraParam
            applyCameraParam(cameraParam)
        }
    }

    override fun getScreenHeight(): Int {
        return DeviceUtil.getScreenHeight(context as Activity)
    }

    /**
     * Unlike returnResult, this reports no width or height and keeps whatever albumSelected was
     * last set to.
     */
    override fun returnFilePath(filePath: String) {
        context.sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(File(filePath))))
        val intent = Intent()
        intent.putExtra(PATH_KEY, filePath)
        intent.putExtra(CALLBACK_ID_KEY, callbackId ?: "")
        intent.putExtra(IS_ALBUM_KEY, if (albumSelected) 1 else 0)
        view.setResult(Activity.RESULT_OK, intent)
        view.finish()
    }

    /**
     * Widths are fractions of the screen height: a 1920 px tall screen gives 1048 px (0.546), or
     * 1497 px (0.78) for TYPE_5 without the frame.
     */
    override fun getPreviewWidth(): Int {
        return if (showFrame == null || ON_CODE != showFrame) {
            if (TYPE_5 == type) (0.78f * getScreenHeight()).toInt() else (0.546f * getScreenHeight()).toInt()
        } else {
            (0.546f * getScreenHeight()).toInt()
        }
    }

    /**
     * Height follows the width at 0.632, so 1048 becomes 662; TYPE_5 without the frame uses the
     * full screen width instead.
     */
    override fun getPreviewHeight(): Int {
        return if (showFrame == null || ON_CODE != showFrame) {
            if (TYPE_5 == type) getScreenWidth() else (0.632f * getPreviewWidth()).toInt()
        } else {
            (0.632f * getPreviewWidth()).toInt()
        }
    }

    override fun processCapture() {
        if (imageData.isEmpty()) {
            view.finish()
        } else {
            var width = getPreviewWidth()
            var height = getPreviewHeight()
            // Screen height bounds the width and screen width bounds the height, matching preview
            // sizes that are measured with the axes swapped.
            val maxWidth = getScreenHeight()
            val maxHeight = getScreenWidth()

            val cropRatio = cropRatio
            // The size rises to the crop ratio of the screen but never past the screen. For
            // example, on 1080x1920 with ratio 0.8, width becomes max(1048, 1536) = 1536 and
            // height becomes max(662, 864) = 864.
            if (cropRatio != null) {
                width = Math.min(maxWidth, Math.max(width, (maxWidth * cropRatio).toInt()))
                height = Math.min(maxHeight, Math.max(height, (maxHeight * cropRatio).toInt()))
            }

            val bitmap = decodeSampledBitmap(
                imageData,
                width,
                height
            )
            // A failed decode returns without finishing the view or returning a result.
            if (bitmap != null) {
                val targetPath = cameraDir.path + File.separator + buildImageFileName()
                saveBitmapAsJpeg(
                    bitmap,
                    targetPath
                )
                // Both branches start from the uncompressed JPEG just written; compression then
                // replaces it at the same path.
                if (cameraParam?.notCompress == true) {
                    onBitmapSaved(
                        bitmap,
                        targetPath
                    )
                } else {
                    compressAndSave(
                        bitmap,
                        targetPath
                    )
                }
            }
        }
    }

    /**
     * Single-image picker with cropping and compression; its result returns to onActivityResult
     * under request code 188.
     */
    override fun openGallery2() {
        PictureSelector.create(context as Activity)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(1)
            .previewImage(true)
            .compress(true)
            .glideOverride(160, 160)
            .isGif(false)
            .isCamera(false)
            .enableCrop(true) // 是否裁剪 true or false
            .showCropFrame(true) // 是否显示裁剪框 (True or False)
            .showCropGrid(false) // 是否显示裁剪网格 (True or False)
            .previewEggs(false)
            .minimumCompressSize(1000)
            .forActivityResult(
                188,
                PictureSelectorActivity::class.java
            )
    }

    /**
     * A missing or unrecognised bizScene, including a null cameraParam, falls back to "1".
     */
    override fun getBizSceneCode(): String {
        return when (cameraParam?.bizScene) {
            "202" -> "2"
            "203" -> "3"
            else -> "1"
        }
    }

    override fun getCaptureMode(): String? {
        return null
    }

    /**
     * Recomputed on every access, and creates the Camera folder under the app-specific Pictures
     * directory when it is absent.
     */
    private val cameraDir: File
        get() {
            val parentDir = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val cameraDir = File(parentDir, "Camera")
            if (!cameraDir.exists()) {
                cameraDir.mkdir()
            }
            return cameraDir
        }

    /**
     * IMG, then 14 digits of local time down to the second, then .jpg.
     */
    private fun buildImageFileName(): String {
        val timeFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        return "IMG${timeFormat.format(Date())}.jpg"
    }

    /**
     * Returns true only when both camera and storage permission are granted. If the check throws,
     * a toast is shown and storage counts as granted, while camera keeps whatever value it had
     * when the throw happened.
     */
    private fun checkPermissions(): Boolean {
        var cameraGranted = true
        val storageGranted =
            try {
                cameraGranted = SystemUtils.hasPermission(context, Manifest.permission.CAMERA)
                SystemUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } catch (e: Exception) {
                e.printStackTrace()
                context.showToast(getString(R.string.hitch_please_open_camera_and_sdcard))
                true
            }
        val permission = cameraGranted && storageGranted
        if (!permission) {
            // Only remind the user after the first permission request
            if (SPHandle.getInstance(context).getBoolean(FIRST_REQUEST_CAMERA_SDCARD_KEY, true)) {
                SPHandle.getInstance(context).putBoolean(FIRST_REQUEST_CAMERA_SDCARD_KEY, false)
            } else {
                context.showToast(getString(R.string.hitch_please_open_camera_and_sdcard))
            }
        }
        return permission
    }

    /**
     * Reports the saved JPEG as it is, with the decoded bitmap's dimensions; a failing media-scan
     * broadcast is ignored.
     */
    private fun onBitmapSaved(bitmap: Bitmap, path: String) {
        try {
            context.sendBroadcast(
                Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(
                File(path)))
            )
        } catch (e: Exception) {
        }
        albumSelected = false
        returnResult(path, bitmap.width, bitmap.height)
    }

    /**
     * Luban writes a compressed copy into cameraDir, and that copy is renamed onto the original
     * path, so the caller always receives path. If the rename fails, the uncompressed file stays
     * at path and the scanner is told about the compressed copy instead. Width and height come
     * from the decoded bitmap, and an empty result list or an error finishes the view without a
     * result.
     */
    private fun compressAndSave(bitmap: Bitmap, path: String) {
        val localMedia = LocalMedia()
        localMedia.path = path
        Luban.with(context)
                .loadLocalMedia(mutableListOf(localMedia))
                .setTargetDir(cameraDir.path)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(list: List<LocalMedia?>?) {
                        if (list != null && list.isNotEmpty()) {
                            val result = list[0]?.compressPath
                            val oldFile = File(result)
                            val newFile = File(path)
                            val success = oldFile.renameTo(newFile)
                            context.sendBroadcast(
                                Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.fromFile(if (success) newFile else oldFile))
                            )
                            albumSelected = false
                            returnResult(path, bitmap.width, bitmap.height)
                        } else {
                            view.finish()
                        }
                    }

                    override fun onError(e: Throwable?) {
                        view.finish()
                    }
                }).launch()
    }

    /**
     * Sets RESULT_OK with path, callbackId (empty when null), size and isAlbum, then finishes;
     * these key names are what the caller reads.
     */
    private fun returnResult(filePath: String, width: Int, height: Int) {
        val intent = Intent()
        intent.putExtra(PATH_KEY, filePath)
        intent.putExtra(CALLBACK_ID_KEY, callbackId ?: "")
        intent.putExtra(WIDTH_KEY, width)
        intent.putExtra(HEIGHT_KEY, height)
        intent.putExtra(IS_ALBUM_KEY, if (albumSelected) 1 else 0)
        view.setResult(Activity.RESULT_OK, intent)
        view.finish()
    }

    companion object {
        private const val IS_ALBUM_KEY = "isAlbum"
        private const val PATH_KEY = "path"
        private const val CALLBACK_ID_KEY = "callbackId"
        private const val WIDTH_KEY = "width"
        private const val HEIGHT_KEY = "height"
        /**
         * Type codes decide preview size here and guide image, tip, overlay position and capture
         * mode in the subclass.
         */
        const val TYPE_1 = "1"
        const val TYPE_2 = "2"
        const val TYPE_3 = "3"
        const val TYPE_4 = "4"
        const val CODE_102 = "102"
        const val CODE_101 = "101"
        const val TYPE_5 = "5"
        /**
         * Several constants share a value, so ON_CODE equals DEFAULT_CODE, NONE_CODE equals
         * OFF_CODE, and TYPE_6 equals TYPE_6_ALIAS.
         */
        const val DEFAULT_CODE = "1"
        const val ON_CODE = "1"
        const val NONE_CODE = "0"
        const val OFF_CODE = "0"
        const val TYPE_6 = "6"
        const val TYPE_6_ALIAS = "6"
        private const val FIRST_REQUEST_CAMERA_SDCARD_KEY = "hitch_key_first_request_camera_sdcard"
    }
}
