/*
 * Drives a capture screen that hands an image path back to its caller. A camera shot stored by
 * setPictureData is cropped to the preview box, saved under DCIM/Camera, compressed with Luban and
 * renamed back over the saved file. A gallery pick goes through PictureSelector and arrives in
 * onActivityResult. Both paths end in sendDataToHtml, which puts the path, callbackId, size and an
 * album flag into a RESULT_OK intent and finishes the view; isAlbum is the state that records
 * which path produced the result. Subclasses supply initView, which setCameraParams calls with the
 * parsed CameraParam.
 */
package com.cytavel.ocr.presenter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.chezhu.hybrid.model.CameraParam
import com.cytavel.hitchplatform.cropImage
import com.cytavel.hitchplatform.saveBitmapToFile
import com.cytavel.hitchplatform.toast
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.publicbundle.utils.SystemUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.compress.OnCompressListener
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

abstract class CaptureBasePresenter(context: Context, view: CapturePresenter.View) : AbstractMustLoginPresenter(context, view), CapturePresenter {

    /**
     * Set to true on the gallery path and false on the camera path, then reported to the caller as
     * 1 or 0.
     */
    private var isAlbum: Boolean = false
    /**
     * Captured bytes; while this stays empty, confirmPicture closes the screen without a result.
     */
    var photoData: ByteArray = ByteArray(0)
    var view: CapturePresenter.View = view
    /**
     * Fraction of the screen size that sets a lower bound for the crop box in confirmPicture; null
     * keeps the camera box size.
     */
    var cropRatio: Float? = null
    var showAlbum: String? = null
    /**
     * Compared with SHOW_FRAME; together with cameraType this selects the size ratios used in
     * getCameraHeight and getCameraWidth.
     */
    var showFrame: String? = null
    var cameraType: String? = null
    private var cameraParam: CameraParam? = null
    private var callbackId: String? = ""

    override fun setPictureData(data: ByteArray) {
        photoData = data
    }

    /**
     * Maps bizScene to a code: 202 gives "2", 203 gives "3", and 201, any other value or a missing
     * parameter all give SHOW_FRAME, which is "1".
     */
    override fun ubtParam(): String {
        val scene = cameraParam?.bizScene
        return when(scene){
            "201" -> SHOW_FRAME
            "202" -> "2"
            "203" -> "3"
            else -> SHOW_FRAME
        }
    }

    override fun setCallbackId(callbackId: String?) {
        this.callbackId = callbackId
    }

    override fun setCameraParams(params: String?) {
        // If parsing yields null, initView is not called and the view keeps whatever state it
        // already had.
        JsonUtils.fromJson(params, CameraParam::class.java)?.apply {
            initView(this)
        }
    }

    abstract fun initView(params: CameraParam)

    override fun confirmPicture() {
        // Nothing was captured, so the screen closes without setting a result.
        if (photoData.isEmpty()) {
            view.finish()
            return
        }
        var height = getCameraHeight()
        var width = getCameraWidth()
        val totalHeight = getTotalHeight()
        val totalWidth = getTotalWidth()
        // Example: with totalHeight 2000, camera height 1092 and cropRatio 0.6, height becomes
        // min(2000, max(1092, 1200)) = 1200. The ratio can only enlarge the box, and never beyond
        // the screen.
        cropRatio?.apply {
            height = min(totalHeight, max(height, (totalHeight * this).toInt()))
            width = min(totalWidth, max(width, (totalWidth * this).toInt()))
        }
        // If cropImage returns null, no file is written, no result is sent and the screen stays
        // open.
        cropImage(photoData, height, width)?.apply {
            val path = getCameraFileDir().path + File.separator + generateFileName()
            saveBitmapToFile(this, path)
            compressFile(this, path)
        }
    }

    /**
     * The reported width and height are those of the cropped bitmap, not of the compressed file.
     * The path sent back is always filePath, whether or not the compressed file replaced it.
     */
    private fun compressFile(bitmap: Bitmap, filePath: String) {
        val localMedia = LocalMedia().apply {
            path = filePath
        }
        Luban.with(context).loadLocalMedia(arrayListOf(localMedia))
                .setTargetDir(getCameraFileDir().path)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {

                    }

                    override fun onSuccess(list: MutableList<LocalMedia>?) {
                        // An empty compression result closes the screen without a result.
                        if (list.isNullOrEmpty()) {
                            view.finish()
                        } else {
                            val compressPath = list[0].compressPath
                            val compressFile = File(compressPath)
                            val originFile = File(filePath)
                            // When the rename fails, the uncompressed file stays at filePath and
                            // the media scanner is pointed at the compressed copy instead.
                            val result = compressFile.renameTo(originFile)
                            // 通知媒体库更新文件夹
                            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(if (result) originFile else compressFile)))
                            isAlbum = false
                            sendDataToHtml(filePath, bitmap.width, bitmap.height)
                        }
                    }

                    // A compression failure closes the screen without a result, even though the
                    // uncropped-size file is already saved.
                    override fun onError(e: Throwable?) {
                        view.finish()
                    }
                }).launch()
    }

    /**
     * These extra keys are what the caller reads back; a null callbackId is sent as an empty
     * string. setResult must run before finish so that the result is delivered.
     */
    private fun sendDataToHtml(filePath: String, width: Int, height: Int) {
        val intent = Intent().apply {
            putExtra(KEY_PATH, filePath)
            putExtra(KEY_CALLBACK_ID, callbackId ?: "")
            putExtra(KEY_WIDTH, width)
            putExtra(KEY_HEIGHT, height)
            putExtra(KEY_IS_ALBUM, if (isAlbum) 1 else 0)
        }
        view.setResult(Activity.RESULT_OK, intent)
        view.finish()
    }

    /**
     * Uses the public DCIM/Camera directory. The result of mkdir is not checked, so a failed
     * creation only surfaces later when the file is written.
     */
    private fun getCameraFileDir(): File {
        var dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        dir = File(dir, "Camera")
        if (!dir.exists()) {   //若不存在，创建目录，可以在应用启动的时候创建
            dir.mkdir()
        }
        return dir
    }

    /**
     * The timestamp resolves only to the second, so two captures within the same second get the
     * same name.
     */
    private fun generateFileName(): String {
        return "IMG" + SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date()) + ".jpg"
    }

    /**
     * context must be an Activity or the cast throws. The picker allows one image with cropping
     * and compression, and its result returns to onActivityResult under CHOOSE_REQUEST.
     */
    override fun openGallery() {
        PictureSelector.create(context as Activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .compress(true)
                .glideOverride(160, 160)
                .isGif(false)
                .isCamera(false)
                .enableCrop(true)
                .showCropFrame(true)
                .showCropGrid(false)
                .previewEggs(false)
                .minimumCompressSize(1000)
                .forActivityResult(PictureConfig.CHOOSE_REQUEST, PictureSelectorActivity::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick or a missing intent leaves the screen open with no result.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (selectList.isNullOrEmpty()) {
                return
            }
            val localMedia = selectList[0]
            // 如果压缩了就用压缩的图片
            val filePath = if (localMedia.isCompressed) {
                localMedia.compressPath
            } else {
                localMedia.path
            }
            isAlbum = true
            sendDataToHtml(filePath, localMedia.width, localMedia.height)
        }
    }

    /**
     * With the frame shown, the box is 54.6% of the screen height; without it, car type uses 78%.
     * For example, a 2000 px screen gives 1092, or 1560 for a car.
     */
    override fun getCameraHeight(): Int {
        return if (SHOW_FRAME == showFrame) {
            (getTotalHeight() * 0.546F).toInt()
        } else {
            (getTotalHeight() * if (TYPE_CAR == cameraType) 0.78F else 0.546F).toInt()
        }
    }

    /**
     * With the frame shown, or for any non-car type, the width is 63.2% of the camera height (1092
     * gives 690). A car without a frame uses the full screen width.
     */
    override fun getCameraWidth(): Int {
        return if (SHOW_FRAME == showFrame) {
            (getCameraHeight() * 0.632F).toInt()
        } else {
            if (TYPE_CAR == cameraType) {
                getTotalWidth()
            } else {
                (getCameraHeight() * 0.632F).toInt()
            }
        }
    }

    override fun getTotalHeight(): Int {
        // Both total sizes require context to be an Activity.
        return DeviceUtil.getDeviceHeight(context as Activity)
    }

    override fun getTotalWidth(): Int {
        return DeviceUtil.getDeviceWidth(context as Activity)
    }

    /**
     * 检测拍照和读写权限情况
     */
    override fun checkPermission() {
        // The method only checks and never requests permissions; if either permission is missing,
        // the screen closes.
        val flag = checkPermissionGranted()
        if (!flag) {
            view.finish()
        }
    }

    /**
     * Both flags start true, so if the check throws, a toast is shown and the method still reports
     * the permissions as granted.
     */
    private fun checkPermissionGranted(): Boolean {
        var camera = true
        var readAndWrite = true
        try {
            camera = SystemUtils.selfPermissionGranted(context, Manifest.permission.CAMERA)
            readAndWrite = SystemUtils.selfPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } catch (e: Exception) {
            e.printStackTrace()
            context.toast(getString(R.string.hitch_please_open_camera_and_sdcard))
        }

        if (!camera || !readAndWrite) {
            // The first miss only clears the stored first-request flag. Every later miss also
            // shows a toast asking the user to enable the camera and storage permissions.
            if (SPHandle.newInstance(context).getBoolean(KEY_FIRST_REQUEST_PERMISSION, true)) {
                // 第一次申请权限，进入
                SPHandle.newInstance(context).putBoolean(KEY_FIRST_REQUEST_PERMISSION, false)
            } else {
                // 否则提示用户开启权限
                context.toast(getString(R.string.hitch_please_open_camera_and_sdcard))
            }
        }
        return camera && readAndWrite
    }

    /**
     * Returns null here; subclasses may override it.
     */
    override fun getCertificateType(): String? {
        return null
    }

    /**
     * The TYPE_ codes are compared with cameraType, and SHOW_FRAME with showFrame. The
     * first-request key names a boolean kept in SPHandle.
     */
    companion object {
        const val SHOW_FRAME = "1"
        const val HIDE_FRAME = "0"
        const val SHOW_ALBUM = "1"
        const val HIDE_ALBUM = "0"
        const val TYPE_IDENTIFICATION_FRONT = "1"
        const val TYPE_IDENTIFICATION_BACK = "2"
        const val TYPE_DRIVER_LICENSE = "3"
        const val TYPE_DRIVING_LICENSE = "4"
        const val TYPE_CAR = "5"
        const val TYPE_CAMERA_DEFAULT = "6"
        private const val KEY_CALLBACK_ID = "callbackId"
        private const val KEY_PATH = "path"
        private const val KEY_IS_ALBUM = "isAlbum"
        private const val KEY_WIDTH = "width"
        private const val KEY_HEIGHT = "height"
        private const val KEY_FIRST_REQUEST_PERMISSION = "hitch_key_first_request_camera_sdcard"
    }
}
