/*
 * Shows a camera screen for photographing an identity document, licence or vehicle, or for picking
 * an image from the gallery, and returns the chosen file to the caller as an activity result. The
 * caller sends JSON that is parsed into CameraParam, and its type, frame and album flags decide
 * the mask, tips, hint icon and crop size. A shutter press keeps the JPEG bytes in memory and
 * switches to a confirm/cancel panel. Confirming crops the picture around its centre, saves it
 * under DCIM/Camera, compresses it with Luban and puts the compressed copy in place of the saved
 * file. Gallery picks return on request code 188 and are not cropped here. Both paths end in
 * sendDataToHtml, which sets RESULT_OK and finishes, and most failures finish with no result.
 */
package com.cytavel.hitch.business.driverauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Html
import android.text.Spanned
import android.text.SpannedString
import android.transition.Slide
import android.transition.Visibility
import android.view.Gravity

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.GsonUtils
import com.cytavel.chezhu.camera.CameraManager
import com.cytavel.chezhu.camera.OnCaptureCallback
import com.cytavel.chezhu.common.DeviceUtil
import com.cytavel.chezhu.common.VehiclePermissionDelegate
import com.cytavel.chezhu.common.gone
import com.cytavel.chezhu.common.invisible
import com.cytavel.chezhu.common.show
import com.cytavel.chezhu.common.visible
import com.cytavel.chezhu.hybrid.model.CameraParam
import com.cytavel.majia.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.compress.OnCompressListener
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import kotlinx.android.synthetic.main.hitch_activity_capture.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.Pair
import kotlin.math.max
import kotlin.math.min

class CaptureActivity : AppCompatActivity(), VehiclePermissionDelegate.PermissionCallback {

    private lateinit var cameraParam: CameraParam
    /**
     * Taken from CameraParam.type in initView, and read later by the size, hint-icon and tip
     * helpers; it stays null if the params could not be parsed.
     */
    var cameraType: String? = null
    /**
     * Set only when the params carry a showFrame value; "1" makes getCameraHeight and
     * getCameraWidth use the framed sizes even for TYPE_CAR.
     */
    var showFrame: String? = null
    var showAlbum: String? = null
    /**
     * When non-null, confirmPicture uses this fraction of the screen as a lower bound on the crop
     * box.
     */
    var cropRatio: Float? = null
    /**
     * Sent back as 1 or 0 under KEY_IS_ALBUM; the gallery path sets it to true and the camera path
     * sets it to false.
     */
    private var isAlbum = false

    private var callbackId: String? = ""
    /**
     * Empty until a capture arrives; confirmPicture treats an empty array as "nothing taken" and
     * closes the screen.
     */
    var photoData: ByteArray = byteArrayOf()

    companion object {
        private const val KEY_PARAMS = "params"  // 入参 --> CameraParam.class
        private const val KEY_CALLBACK_ID = "callbackId"
        private const val KEY_PATH = "path"   // 出参 --> String
        private const val KEY_WIDTH = "width"
        private const val KEY_HEIGHT = "height"
        private const val KEY_IS_ALBUM = "isAlbum"
        private const val KEY_FIRST_REQUEST_PERMISSION = "hitch_key_first_request_camera_sdcard"

        // Values expected in CameraParam.type; each one picks the frame, album entrance, tip and
        // hint icon in initView and the helpers below.
        const val TYPE_IDENTIFICATION_FRONT = "1"
        const val TYPE_IDENTIFICATION_BACK = "2"
        const val TYPE_DRIVER_LICENSE = "3"
        const val TYPE_DRIVING_LICENSE = "4"
        const val TYPE_CAR = "5"
        const val TYPE_CAMERA_DEFAULT = "6"
        const val HIDE_FRAME = "0"
        const val SHOW_FRAME = "1"
        const val HIDE_ALBUM = "0"
        const val SHOW_ALBUM = "1"
        fun start(context: Context) {
            context.startActivity(Intent(context, CaptureActivity::class.java))
        }

        // params must be JSON that GsonUtils can parse into CameraParam; callbackId is returned
        // unchanged in the result, or as an empty string if it is null.
        fun startForResult(
            context: Activity,
            requestCode: Int,
            params: String,
            callbackId: String? = null
        ) {
            context.startActivityForResult(
                Intent(context, CaptureActivity::class.java).apply {
                    putExtra(KEY_PARAMS, params)
                    putExtra(KEY_CALLBACK_ID, callbackId)
                },
                requestCode
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Transitions are set on the window before super.onCreate and setContentView so that they
        // take effect for this window.
        setupWindowAnimations()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hitch_activity_capture)

        checkPermission()

        // handleIntent must run before initCamera, because the mask sizes and hint icon read
        // cameraType and showFrame, which initView sets.
        handleIntent()
        initCamera()
        initClick()
    }

    /**
     * Opens the camera once the permission delegate reports a grant; onResume also opens it, at
     * the full device width and height.
     */
    override fun onUserAllowPermissions() {
        CameraManager.instance.openCamera(
            this,
            cameraSurfaceView.holder,
            DeviceUtil.getDeviceWidth(this),
            DeviceUtil.getDeviceHeight(this)
        )

    }

    override fun onUserDenied() {
        finish()
    }

    private fun checkPermission() {
        VehiclePermissionDelegate(this, this).checkCameraAndStoragePermission()
    }

    private fun handleIntent() {
        callbackId = intent.getStringExtra(KEY_CALLBACK_ID)
        // A null or unparsable params string leaves cameraParam null, so initView is skipped and
        // the layout's default visibility and an empty tip remain.
        val cameraParam = GsonUtils.fromJson(
            intent.getStringExtra(
                KEY_PARAMS
            ), CameraParam::class.java
        )
        cameraParam?.let { initView(it) }

    }

    private fun initCamera() {

        // Fixed 90-degree display rotation; the tip text is also rotated by 90 degrees in onResume
        // to match.
        CameraManager.instance.setCameraDisplayOrientation(90)

        cameraMaskView.setTotalWidth(getTotalWidth())
        cameraMaskView.setTotalHeight(getTotalHeight())
        cameraMaskView.setCameraSize(getCameraWidth(), getCameraHeight())

        getHintIcon()?.let {
            // Positions are fractions of the screen size; see getHintIconPosition.
            cameraMaskView.setHintIcon(getHintIconPosition().first, getHintIconPosition().second, it)
        }

    }

    override fun onResume() {
        super.onResume()

        // Offsets the tip to just left of the screen centre, for example a 1080 px screen at
        // density 3 gives 540 - 72 = 468 px.
        val tipMarginStart = getTotalWidth() / 2 - DeviceUtil.dp2px(this, 24F)
        tvTip.translationX = tipMarginStart.toFloat()
        tvTip.rotation = 90F

        tvCarTip.translationX = tipMarginStart.toFloat()

        CameraManager.instance.openCamera(
            this,
            cameraSurfaceView.holder,
            DeviceUtil.getDeviceWidth(this),
            DeviceUtil.getDeviceHeight(this)
        )
        // Brings the torch back after a pause only; onStop clears the selection, so the torch
        // stays off after the screen has been fully stopped.
        if (ivLight.isSelected) CameraManager.instance.toggleLight(true)

    }

    override fun onPause() {
        super.onPause()
        // The camera is released on every pause and opened again in onResume.
        CameraManager.instance.releaseCamera()
    }

    private fun initClick() {
        tvGallery.setOnClickListener {
            openGallery()
        }

        ivCapture.setOnClickListener {
            takePicture()
        }

        ivCancel.setOnClickListener {
            // Discards the preview of the last shot by restarting the preview; photoData keeps the
            // old bytes until the next capture replaces them.
            CameraManager.instance.startPreview()

            gone(flConfirm)
            visible(flCapture)
            visible(frameIvLight)
        }

        ivConfirm.setOnClickListener {
            confirmPicture()
        }

        ivBack.setOnClickListener {
            finish()
        }

        ivLight.setOnClickListener {
            ivLight.isSelected = !ivLight.isSelected
            CameraManager.instance.toggleLight(ivLight.isSelected)
        }
    }

    private fun takePicture() {
        CameraManager.instance.takePicture(object : OnCaptureCallback {
            // Called with the captured JPEG bytes; the capture controls are hidden until the user
            // cancels or confirms.
            override fun onPictureToken(data: ByteArray) {
                visible(flConfirm)
                gone(flCapture)
                gone(frameIvLight)
                this@CaptureActivity.photoData = data
            }
        })
    }

    private fun showCameraTip(spannedText: Spanned) {
        tvTip.text = spannedText
    }

    private fun showCameraCarTip(spannedText: Spanned) {
        tvCarTip.text = spannedText
    }

    private fun showCameraCarTipView() {
        invisible(tvTip)
        visible(tvCarTip)
    }

    private fun showCameraTipView() {
        visible(tvTip)
        invisible(tvCarTip)
    }

    private fun showCameraFrame(isShow: Boolean) {
        cameraMaskView.showFrame(isShow)
        // The mask frame and the car mask layout are shown as exact opposites.
        llCarMask.show(!isShow)
    }

    private fun showCameraAlbumEntrance(isShow: Boolean) {
        tvGallery.show(isShow)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 188 is the request code passed to forActivityResult in openGallery.
            if (requestCode == 188) {
                val list = PictureSelector.obtainMultipleResult(data)
                if (list.isNullOrEmpty()) {
                    return
                }

                val localMedia = list[0]

                // The picker was told to compress, so its compressed path is preferred, and the
                // original path is used only when no compression happened.
                val path = if (localMedia.isCompressed) localMedia.compressPath
                else localMedia.path

                isAlbum = true
                sendDataToHtml(path, localMedia.width, localMedia.height)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Clears the torch selection so that a later onResume does not switch the torch on again.
        ivLight.isSelected = false
    }

    override fun onDestroy() {
        super.onDestroy()
        CameraManager.instance.releaseCamera()
    }

    private fun initView(param: CameraParam) {
        cameraType = param.type
        // Sets defaults per type, with the frame and no album for documents and the album with no
        // frame for cars; unknown types keep the layout's visibility.
        when(param.type) {
            TYPE_IDENTIFICATION_FRONT -> {
                showCameraFrame(true)
                showCameraAlbumEntrance(false)
            }
            TYPE_IDENTIFICATION_BACK -> {
                showCameraFrame(true)
                showCameraAlbumEntrance(false)
            }
            TYPE_DRIVER_LICENSE -> {
                showCameraFrame(true)
                showCameraAlbumEntrance(false)
            }
            TYPE_DRIVING_LICENSE -> {
                showCameraFrame(true)
                showCameraAlbumEntrance(false)
            }
            TYPE_CAR -> {
                showCameraFrame(false)
                showCameraAlbumEntrance(true)
            }
            else -> {
            }
        }
        showCameraTipView()
        showCameraTip(getTips(param.type))

        // Explicit showFrame and showAlbum values in the params override the per-type defaults
        // chosen above.
        param.showFrame?.run {
            showFrame = this
            showCameraFrame(SHOW_FRAME == this)
        }

        param.showAlbum?.run {
            showAlbum = this
            showCameraAlbumEntrance(SHOW_ALBUM == this)
        }

        cropRatio = param.cropRatio

    }

    private fun getHintIcon(): Bitmap? {
        // Document types map to a drawable, TYPE_CAR maps to null and unknown types to -1; both of
        // the last two give no icon, so initCamera skips setHintIcon.
        val res = when (cameraType) {
            TYPE_IDENTIFICATION_FRONT -> R.drawable.hitch_camera_driver_head
            TYPE_IDENTIFICATION_BACK -> R.drawable.hitch_camera_driver_back
            TYPE_DRIVER_LICENSE -> R.drawable.hitch_camera_driver_license_blue
            TYPE_DRIVING_LICENSE -> R.drawable.hitch_camera_driver_car_license_blue
            TYPE_CAR -> null
            else -> -1
        }
        return if (res != null && res > 0) {
            BitmapFactory.decodeResource(resources, res)
        } else {
            null
        }
    }

    private fun getHintIconPosition(): Pair<Int, Int> {
        return when (cameraType) {
            // Each position is a fixed fraction of the full screen, for example the front ID icon
            // on a 1080x2000 screen sits at (388, 1110).
            TYPE_IDENTIFICATION_FRONT -> Pair((getTotalWidth() * 0.360f).toInt(), (getTotalHeight() * 0.555f).toInt())
            TYPE_IDENTIFICATION_BACK -> Pair((getTotalWidth() * 0.523f).toInt(), (getTotalHeight() * 0.262f).toInt())
            TYPE_DRIVER_LICENSE -> Pair((getTotalWidth() * 0.182f).toInt(), (getTotalHeight() * 0.615f).toInt())
            TYPE_DRIVING_LICENSE -> Pair((getTotalWidth() * 0.182f).toInt(), (getTotalHeight() * 0.261f).toInt())
            TYPE_CAR -> Pair((getTotalWidth() * 0.136f).toInt(), (getTotalHeight() * 0.161f).toInt())
            else -> Pair(-1, -1)
        }
    }

    private fun getTips(type: String): Spanned {
        val tips = when (type) {
            TYPE_IDENTIFICATION_FRONT -> getString(R.string.hitch_capture_camera_license_tip)
            TYPE_IDENTIFICATION_BACK -> getString(R.string.hitch_capture_camera_license_tip2)
            TYPE_DRIVER_LICENSE -> getString(R.string.hitch_camera_new_license_tip3)
            TYPE_DRIVING_LICENSE -> getString(R.string.hitch_camera_new_license_tip4)
            // Only the car tip is parsed as HTML; the others are plain strings, and an unknown
            // type gives an empty Spanned.
            TYPE_CAR -> Html.fromHtml(getString(R.string.hitch_camera_new_car_tip))
            else -> ""
        }
        return SpannedString.valueOf(tips)
    }

    private fun getCertificateType(): String {
        return when (cameraType) {
            TYPE_IDENTIFICATION_FRONT -> "1"
            TYPE_IDENTIFICATION_BACK -> "1"
            TYPE_DRIVER_LICENSE -> "1"
            TYPE_DRIVING_LICENSE -> "2"
            TYPE_CAR -> "3"
            else -> "1"
        }
    }

    private fun setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val windowTransition = getWindowTransition()
            window.reenterTransition = windowTransition
            window.returnTransition = windowTransition
            window.exitTransition = windowTransition
        } else {
            overridePendingTransition(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
        }
    }

    private fun getWindowTransition(): Visibility {
        val slide = Slide()
        // A Slide from the start edge is used for reenter, return and exit; on versions before
        // Lollipop a plain slide animation is used instead.
        slide.mode = Visibility.MODE_IN
        slide.slideEdge = Gravity.START
        return slide
    }

    private fun confirmPicture() {
        // Confirming with no capture closes the screen with no result, so the caller sees a
        // cancel.
        if (photoData.isEmpty()) {
            finish()
            return
        }

        var cameraHeight = getCameraHeight()
        var cameraWidth = getCameraWidth()
        val totalHeight = getTotalHeight()
        val totalWidth = getTotalWidth()

        if (cropRatio != null) {
            // The ratio can only enlarge the box, and never beyond the screen; for example with a
            // height of 2000 and a box of 1092, a ratio of 0.8 gives 1600, 0.3 keeps 1092, and 1.5
            // is capped at 2000.
            cameraHeight = min(totalHeight, max(cameraHeight, (totalHeight * cropRatio!!).toInt()))
            cameraWidth = min(totalWidth, max(cameraWidth, (totalWidth * cropRatio!!).toInt()))
        }

        // cameraHeight is passed as cropImage's width argument and cameraWidth as its height
        // argument.
        val bitmap = cropImage(photoData, cameraHeight, cameraWidth)

        bitmap?.let {
            val path = getCameraFileDir().path + File.separator + generateFileName()
            saveBitmapToFile(bitmap, path)
            // saveBitmapToFile deletes the file on an IOException, so a missing file here means
            // the write failed and the screen closes with no result.
            if (!File(path).exists()) {
                finish()
                return@let
            }

            compressFile(it, path)
        }

    }

    private fun compressFile(bitmap: Bitmap, path: String) {
        val localMedia = LocalMedia()
        localMedia.path = path

        // Luban writes a compressed copy into the same DCIM/Camera folder, and onSuccess then
        // moves it over the saved original.
        Luban.with(this)
            .loadLocalMedia(arrayListOf(localMedia))
            .setTargetDir(getCameraFileDir().path)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(list: List<LocalMedia>?) {
                    if (list.isNullOrEmpty()) {
                        finish()
                        return
                    }

                    val compressPath = list[0].compressPath
                    val compressFile = File(compressPath)
                    val orgFile = File(path)
                    val isSuccess = compressFile.renameTo(orgFile)


                    // Asks the media scanner to index whichever file is present after the rename
                    // attempt.
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(if (isSuccess) orgFile else compressFile)))

                    isAlbum = false
                    // Returns the original path together with the cropped bitmap's size, not the
                    // compressed file's size.
                    sendDataToHtml(path, bitmap.width, bitmap.height)
                }

                override fun onError(e: Throwable?) {
                    // A compression failure closes the screen with no result.
                    finish()
                }

            }).launch()
    }

    /**
     * Builds the result that is read by the caller of startForResult: the path, the callbackId,
     * the pixel size and the album flag as 1 or 0, then finishes.
     */
    private fun sendDataToHtml(path: String, width: Int, height: Int) {

        val intent = Intent()
        intent.putExtra(KEY_PATH, path)
        intent.putExtra(KEY_CALLBACK_ID, callbackId ?: "")
        intent.putExtra(KEY_WIDTH, width)
        intent.putExtra(KEY_HEIGHT, height)
        intent.putExtra(KEY_IS_ALBUM, if (isAlbum) 1 else 0)
        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    private fun getCameraFileDir(): File {
        // Saves into the public DCIM/Camera folder, which is created with mkdir if it is missing,
        // so the parent DCIM folder must already exist.
        val pathPic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val cameraFile = File(pathPic, "Camera")
        if (!cameraFile.exists()) {
            cameraFile.mkdir()
        }
        return cameraFile
    }

    private fun generateFileName(): String {
        // The name has a resolution of one second, so two saves within the same second get the
        // same name and the later one replaces the earlier file.
        return "IMG${SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())}.jpg"
    }

    private fun openGallery() {
        // Single image selection with cropping and compression in the picker; the result comes
        // back to onActivityResult under request code 188.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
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
            .forActivityResult(188, PictureSelectorActivity::class.java)

    }

    private fun getTotalHeight() = DeviceUtil.getDeviceHeight(this)

    private fun getTotalWidth() = DeviceUtil.getDeviceWidth(this)

    /**
     * With the frame shown, or for any type other than TYPE_CAR, the box is 54.6% of the screen
     * height, for example 1092 on a 2000 px screen; cars without a frame get 78%.
     */
    private fun getCameraHeight(): Int =
        when {
            (null != showFrame && SHOW_FRAME == showFrame)
            -> (getTotalHeight() * 0.546f).toInt()
            TYPE_CAR == cameraType -> (getTotalHeight()* 0.78f).toInt()
            else -> (getTotalHeight()* 0.546f).toInt()
        }

    /**
     * The framed box is 0.632 times getCameraHeight, for example 1092 gives 690; cars without a
     * frame use the full screen width.
     */
    private fun getCameraWidth(): Int =
        when {
            (null != showFrame && SHOW_FRAME == showFrame) -> (getCameraHeight() * 0.632f).toInt()
            TYPE_CAR == cameraType -> getTotalWidth()
            else -> (getCameraHeight() * 0.632f).toInt()
        }

    /**
     * Writes a JPEG at quality 100; on an IOException the stream is closed and nulled, so finally
     * does not close it twice, and the partial file is deleted.
     */
    fun saveBitmapToFile(bitmap: Bitmap, path: String) {
        val file = File(path)
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            with(out) {
                flush()
            }
        } catch (e: IOException) {
            out?.close()
            out = null
            file.delete()
        } finally {
            out?.close()
        }
    }

    /**
     * Returns an existing directory as it is, null if the name belongs to a plain file, and
     * otherwise the result of a single-level mkdir.
     */
    fun createDir(parentDir: File, dirName: String): File? {
        val dir = File(parentDir, dirName)
        if (dir.exists()) {
            return if (dir.isDirectory) {
                dir
            } else {
                null
            }
        }
        return if (dir.mkdir()) {
            dir
        } else {
            null
        }
    }

    @Throws(IOException::class)
    fun createFile(dirFile: File, fileName: String): File? {
        val file = File(dirFile, fileName)
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                return null
            }
        }
        return if (file.createNewFile()) {
            file
        } else {
            null
        }
    }

    /**
     * Returns null if the bytes do not decode, and returns the image unchanged if either crop size
     * is 0 or the crop is at least as large as the image on both axes.
     */
    fun cropImage(imageData: ByteArray, cropWidth: Int, cropHeight: Int): Bitmap? {
        var bitmap =
            BitmapFactory.decodeByteArray(imageData, 0, imageData.size) ?: return null

        val w = bitmap.width
        val h = bitmap.height
        var width = cropWidth
        var height = cropHeight
        return if (width != 0 && height != 0) {
            if (width < w || height < h) {
                // Centres the crop; for example a 4000x3000 image with a 1092x690 crop starts at
                // (1454, 1155).
                var x = (w - width) / 2
                var y = (h - height) / 2
                // If the crop is wider than the image on this axis, that axis keeps the whole
                // image, so only the other axis is cropped.
                if (x < 0) {
                    x = 0
                    width = w
                }
                if (y < 0) {
                    y = 0
                    height = h
                }
                bitmap = Bitmap.createBitmap(bitmap, x, y, width, height)
            }
            bitmap
        } else {
            bitmap
        }
    }

}
